/*
 * Eclipse view that plots the balance curve of the report selected in ReportsListView using
 * JFreeChart. createPartControl builds an empty dataset and chart for the chart type stored in
 * preferences, either by trade number or by date, and registers a selection listener. Each
 * qualifying selection stores the report and calls createChart, which computes the report and
 * swaps the dataset's series so the chart redraws. createChart re-reads the preference and casts
 * dataset to the collection type created in createPartControl. dispose removes the listener.
 */
package com.misavex.rm.ui;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.DateUtil;
import com.misavex.rm.helper.Preferences;
import com.misavex.rm.model.BalanceEntry;
import com.misavex.rm.model.Report;
import com.misavex.rm.model.ReportDetails;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.AbstractIntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

public class ChartView extends ViewPart {

	public static final String ID = "reportmanager.views.ChartView";
	private Report report = null;
	private AbstractIntervalXYDataset dataset = null;
	private JFreeChart chart;
	private Composite parent;

	/**
	 * Reacts only to selections coming from ReportsListView, never to this view itself, and uses
	 * just the first selected element as a Report.
	 */
	private ISelectionListener selectionListener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart sourcepart,
				ISelection selection) {
			if (!sourcepart.getClass().equals(ChartView.class)) {
				if (sourcepart.getClass().equals(ReportsListView.class)) {
					if (selection instanceof StructuredSelection) {
						StructuredSelection structuredSelection = (StructuredSelection) selection;
						report = (Report) structuredSelection.getFirstElement();
						createChart();
					}
				}
			}
		}
	};

	public String getPartName() {
		return "Chart";
	}

	public String getTitle() {
		return "";
	}

	public ChartView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;

		int type = Activator.getDefault().getPreferenceStore().getInt(
				Preferences.PREF_CHART_TYPE);

		NumberFormat nfX = new DecimalFormat();
		// Grouping is turned off so a balance of 10000 is labelled "10000" rather than "10,000".
		nfX.setGroupingUsed(false);

		if (type == Preferences.ChartType.TRADES.getNumber()) {
			dataset = new XYSeriesCollection();
			chart = ChartFactory.createXYLineChart(null,
					null,
					null,
					dataset, PlotOrientation.VERTICAL, false, true, false);
			chart.setBackgroundPaint(Color.WHITE);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.WHITE);
			plot.setDomainGridlinePaint(Color.DARK_GRAY);
			plot.setRangeGridlinePaint(Color.DARK_GRAY);
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis
					.createStandardTickUnits());
			// The range is not forced to include zero, so a balance moving between 10000 and 10500
			// fills the plot height.
			rangeAxis.setAutoRangeIncludesZero(false);
			rangeAxis.setNumberFormatOverride(nfX);
			NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
			// Integer ticks, because x values are trade indexes.
			domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
					.getRenderer();
			renderer.setSeriesPaint(0, new Color(0, 0, 176));
			renderer.setSeriesStroke(0, new BasicStroke(2.0f));
		} else if (type == Preferences.ChartType.DATES.getNumber()) {
			dataset = new TimeSeriesCollection();

			chart = ChartFactory.createTimeSeriesChart(
					null,
					null,
					null,
					dataset, false, true, false);

			chart.setBackgroundPaint(Color.WHITE);
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.WHITE);
			plot.setDomainGridlinePaint(Color.DARK_GRAY);
			plot.setRangeGridlinePaint(Color.DARK_GRAY);
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis
					.createStandardTickUnits());
			rangeAxis.setAutoRangeIncludesZero(false);
			rangeAxis.setNumberFormatOverride(nfX);
			DateAxis domainAxis = (DateAxis) plot.getDomainAxis();
			domainAxis.setStandardTickUnits(DateAxis
					.createStandardDateTickUnits());


			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
					.getRenderer();
			renderer.setSeriesPaint(0, new Color(0, 0, 176));
			renderer.setSeriesStroke(0, new BasicStroke(2.0f));
		}

		// The chart observes its dataset, so replacing series in createChart repaints this
		// composite with no further call.
		new ChartComposite(parent, SWT.NONE, chart, true);

		// Registered here and removed in dispose.
		getSite().getWorkbenchWindow().getSelectionService()
				.addSelectionListener(selectionListener);
	}

	public void createChart() {
		int type = Activator.getDefault().getPreferenceStore().getInt(
				Preferences.PREF_CHART_TYPE);

		// With no report, or one that fails to compute, the current series are removed so no stale
		// curve stays visible.
		if (report == null || !report.compute()) {
			if (type == Preferences.ChartType.TRADES.getNumber()) {
				((XYSeriesCollection) dataset).removeAllSeries();
			} else if (type == Preferences.ChartType.DATES.getNumber()) {
				((TimeSeriesCollection) dataset).removeAllSeries();
			}
			return;
		}

		ReportDetails details = report.getDetails();

		if (type == Preferences.ChartType.TRADES.getNumber()) {
			XYSeries xySeries = new XYSeries("Balance");
			int i = 0;
			// Point 0 is the initial deposit, then one point per balance entry. A deposit of 10000
			// followed by entries 10100 and 9950 gives (0,10000), (1,10100) and (2,9950).
			xySeries.add(i++, details.getInitialDeposit().doubleValue());
			for (BalanceEntry be : details.getBalanceHistory())
				xySeries.add(i++, be.getValue());
			((XYSeriesCollection) dataset).removeAllSeries();
			((XYSeriesCollection) dataset).addSeries(xySeries);
		} else if (type == Preferences.ChartType.DATES.getNumber()) {
			// Points are bucketed by minute in DateUtil's time zone, and the first point sits at
			// the report's start date.
			TimeSeries timeSeries = new TimeSeries("Balance", Minute.class);
			timeSeries.add(new Minute(new Date(details.getStartDate()), DateUtil
					.getTZ()), details.getInitialDeposit().doubleValue());
			for (BalanceEntry be : details.getFullHistory()) {
				// Entries that are new while getOpened() is 2 or more are left out of the curve.
				if (be.getOpened() >= 2 && be.isNew())
					continue;

				// addOrUpdate lets a later entry in the same minute overwrite an earlier one
				// instead of failing on a duplicate period.
				timeSeries.addOrUpdate(new Minute(new Date(be.getTime()),
						DateUtil.getTZ()), be.getValue());
			}
			((TimeSeriesCollection) dataset).removeAllSeries();
			((TimeSeriesCollection) dataset).addSeries(timeSeries);
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		super.dispose();
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
	}

	public JFreeChart getChart() {
		return chart;
	}

	public Composite getParent() {
		return parent;
	}
}
