/*
 * Turns the figures a subclass keeps in a ReportDetails into three sibling files: an HTML page, a
 * CSV order table and a PNG balance chart. Subclasses fill the details through compute(). save()
 * reads chart size and font size from the plug-in preference store, fills placeholder comments in
 * two templates loaded from the classpath, and builds the HTML rows and the CSV lines in one pass
 * over the orders held by ReportOrdersView. It then calls compute() before plotting the balance
 * history, so the summary shows whatever the details held when save() was entered, not the
 * recomputed values.
 */
package com.misavex.rm.model;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.DateUtil;
import com.misavex.rm.helper.Preferences;
import com.misavex.rm.ui.ReportOrdersView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Parent class for reports.
 * Contains common fields and methods for all the reports.
 */
public abstract class Report {
	/**
	 * The entity with all the report details.
	 * 
	 * @see {@link ReportDetails}
	 */
	protected ReportDetails details = null;
	
	/**
	 * Holds the properties of all strategies.
	 */
	protected PropertiesList propertiesList = null;
	
	/**
	 * Whether the report is checked.
	 */
	protected boolean checked = true;
	
	/**
	 * Flag showing that the report was already computed.
	 */
	protected boolean computed = false;
	
	/**
	 * Formatter for presenting numbers.
	 */
	protected NumberFormat nf;
	
	/**
	 * Computes the report details.
	 */
	public abstract boolean compute();
	
	/**
	 * Initializes all the fields.
	 */
	public Report() {
		// The constructor creates both holders, so the getters return these same live instances
		// rather than null or copies.
		details = new ReportDetails();	
		propertiesList = new PropertiesList();
		
		// Prints at least two and at most three fraction digits with no grouping, e.g. 1234.5
		// gives "1234.50" and 2.71828 gives "2.718". The decimal symbol follows the default
		// locale.
		nf = new DecimalFormat();
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(2);
		nf.setGroupingUsed(false);
	}
	
	public ReportDetails getDetails() {
		return details;
	}
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public PropertiesList getPropertiesList() {
		return propertiesList;
	}
	
	/**
	 * Generates HTML report along with balance chart and CSV table.
	 *  
	 * @param dirName target directory
	 * @param fileName the file name
	 */
	public void save(String dirName, String fileName) {
		// Get properties 
		int chartWidth = Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_IMAGE_WIDTH);
		// getInt on a preference store yields 0 when nothing is stored, so zero means unset and
		// falls back to the initial constant. A negative stored value is kept as it is.
		if (chartWidth == 0) chartWidth = Preferences.INITIAL_IMAGE_WIDTH;
		
		int chartHeight = Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_IMAGE_HEIGHT);
		if (chartHeight == 0) chartHeight = Preferences.INITIAL_IMAGE_HEIGHT;
		
		int fontSize = Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_FONT_SIZE);
		if (fontSize == 0) fontSize = Preferences.INITIAL_FONT_SIZE;
		
		char csvSeparator = ',';
		
		// The platform separators are used for both the path joins and the CSV line ends, so the
		// output differs between operating systems.
		String separator = System.getProperty("file.separator");
		String newLine = System.getProperty("line.separator");
		
		String reportName = dirName + separator + fileName;
		// The extension is cut at the last dot, e.g. "result.htm" gives "result", "result.png" and
		// "result.csv". A fileName with no dot makes lastIndexOf return -1, and substring then
		// throws.
		String coreName = fileName.substring(0, fileName.lastIndexOf('.'));
		String imageName = dirName + separator + coreName + ".png";
		String csvName = dirName + separator + coreName + ".csv";
		
		// Reading template (main & summary)
        String mTemplate;
        String sTemplate;
        InputStream is = null;
		// The main stream is closed right after reading, because is is reused for the summary
		// template. The finally block closes only the second stream. On an IOException the method
		// returns before any file is written.
		try {
			// Main template
			is = getClass().getResourceAsStream(Preferences.REPORT_MAIN_TEMPLATE_FILE);
			mTemplate = IOUtils.toString(is);
			IOUtils.closeQuietly(is);
			
			// Summary subtemplate
			is = getClass().getResourceAsStream(Preferences.REPORT_SUMMARY_TEMPLATE_FILE);
			sTemplate = IOUtils.toString(is);
		}
		catch (IOException e) {
			e.printStackTrace();
			return;
		}
		finally {
			IOUtils.closeQuietly(is);
		}
		
		// General HTML props
        mTemplate = mTemplate.replaceAll("<!--VERSION-->", Preferences.VERSION);
        mTemplate = mTemplate.replaceAll("<!--FONT_SIZE-->", Integer.toString(fontSize));

        // Header and summary table stuff
        if (details.getStrategyName().size() > 1) {
        	String strategies = details.getStrategyName().toString();
        	mTemplate = mTemplate.replaceAll("<!--EXPERTNAME-->", strategies.substring(1, strategies.length() - 1));
        }
        else {
        	mTemplate = mTemplate.replaceAll("<!--EXPERTNAME-->", details.getStrategyName().iterator().next());
        }
        // The image is referenced by bare file name, so the HTML page and the PNG must stay in the
        // same directory to display together.
        mTemplate = mTemplate.replaceAll("<!--TESTGRAPH-->", "\t\t\t<img src=\""+ coreName + ".png" + "\" width=\"" + chartWidth +"\" height=\"" + chartHeight +"\" border=\"0\" alt=\"Graph\"/>");
        mTemplate = mTemplate.replaceAll("<!--WIDTH-->", Integer.toString(chartWidth));
        
        if (details.getSymbol().size() > 1) {
        	String symbols = details.getSymbol().toString();
        	sTemplate = sTemplate.replaceFirst("<!--SYMBOL-->", symbols.substring(1, symbols.length() - 1));
        }
        else {
        	sTemplate = sTemplate.replaceFirst("<!--SYMBOL-->", details.getSymbol().iterator().next());
        }
        
        // A zero start or end time is taken as unknown, and the period cell is then left blank
        // instead of showing the epoch.
        if (details.getStartDate() != 0 && details.getEndDate() != 0) {
        	sTemplate = sTemplate.replaceFirst("<!--PERIOD-->", DateUtil.formatDate(new Date(details.getStartDate())) +
        			" - " + DateUtil.formatDate(new Date(details.getEndDate())));
        }
        else {
			sTemplate = sTemplate.replaceFirst("<!--PERIOD-->", "");
		}
        
        // Amounts are converted with doubleValue() and printed through nf, e.g. an initial deposit
        // of 10000 becomes "10000.00".
        sTemplate = sTemplate.replaceFirst("<!--INITIAL_DEPOSIT-->", nf.format(details.getInitialDeposit().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--TOTAL_NET_PROFIT-->", nf.format(details.getTotalNetProfit().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--GROSS_PROFIT-->", nf.format(details.getGrossProfit().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--GROSS_LOSS-->", nf.format(details.getGrossLoss().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--PROFIT_FACTOR-->", nf.format(details.getProfitFactor()));
        sTemplate = sTemplate.replaceFirst("<!--EXPECTED_PAYOFF-->", nf.format(details.getExpectedPayoff().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--ABSOLUTE_DRAWDOWN-->", nf.format(details.getAbsoluteDrawdown().doubleValue()));
        // Prints money first, then the percentage, e.g. 150.5 and 7.25 give "150.50 (7.25%)". The
        // relative drawdown below reverses this order, percentage first.
        sTemplate = sTemplate.replaceFirst("<!--MAXIMAL_DRAWDOWN-->", 
        		nf.format(details.getMaximalDrawdown().doubleValue()) + 
        		" (" + nf.format(details.getMaximalDrawdownPerc()) + "%)");
        sTemplate = sTemplate.replaceFirst("<!--RELATIVE_DRAWDOWN-->", 
        		nf.format(details.getRelativeDrawdownPerc()) + "% (" + 
        		nf.format(details.getRelativeDrawdown().doubleValue()) + ")");     
        sTemplate = sTemplate.replaceFirst("<!--TOTAL_TRADES-->", Integer.toString(details.getTotalTrades()));
        sTemplate = sTemplate.replaceFirst("<!--SHORT_POSITIONS-->", 
        		Integer.toString(details.getShortPositions()) + " (" + nf.format(details.getShortPositionsWonPerc()) + "%)");
        sTemplate = sTemplate.replaceFirst("<!--LONG_POSITIONS-->", 
        		Integer.toString(details.getLongPositions()) + " (" + nf.format(details.getLongPositionsWonPerc()) + "%)");
        sTemplate = sTemplate.replaceFirst("<!--PROFIT_TRADES-->", 
        		Integer.toString(details.getProfitTrades()) + " (" + nf.format(details.getProfitTradesPerc()) + "%)");
        sTemplate = sTemplate.replaceFirst("<!--LOSS_TRADES-->", 
        		Integer.toString(details.getLossTrades()) + " (" + nf.format(details.getLossTradesPerc()) + "%)");
        sTemplate = sTemplate.replaceFirst("<!--LARGEST_PROFIT-->", nf.format(details.getLargestProfitTrade().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--LARGEST_LOSS-->", nf.format(details.getLargestLossTrade().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--AVERAGE_PROFIT-->", nf.format(details.getAverageProfitTrade().doubleValue()));
        sTemplate = sTemplate.replaceFirst("<!--AVERAGE_LOSS-->", nf.format(details.getAverageLossTrade().doubleValue()));
        // Consecutive wins and losses print the count first and the money after it, e.g. "4
        // (312.00)". The maximal profit and loss lines print the money first and the count after
        // it.
        sTemplate = sTemplate.replaceFirst("<!--MAXIMUM_WINS-->",
        		details.getMaxConsecutiveWins() + " (" + nf.format(details.getMaxConsecutiveWinsMoney().doubleValue()) + ")");
        sTemplate = sTemplate.replaceFirst("<!--MAXIMUM_LOSSES-->",
        		details.getMaxConsecutiveLosses() + " (" + nf.format(details.getMaxConsecutiveLossesMoney().doubleValue()) + ")");
        sTemplate = sTemplate.replaceFirst("<!--MAXIMAL_PROFIT-->",
        		nf.format(details.getMaxConsecutiveProfit().doubleValue()) + " (" + details.getMaxConsecutiveProfitCount() + ")");
        sTemplate = sTemplate.replaceFirst("<!--MAXIMAL_LOSS-->",
        		nf.format(details.getMaxConsecutiveLoss().doubleValue()) + " (" + details.getMaxConsecutiveLossCount() + ")");
        sTemplate = sTemplate.replaceFirst("<!--AVERAGE_WINS-->",
        		Integer.toString(details.getAverageConsecutiveWins()));
        sTemplate = sTemplate.replaceFirst("<!--AVERAGE_LOSSES-->",
        		Integer.toString(details.getAverageConsecutiveLosses()));
        
        // Applying subtemplate to the main one.
        mTemplate = mTemplate.replaceFirst("<!--TESTSUMMARY-->", sTemplate);
        
        // Constructing test details.
        boolean odd = true;
        StringBuilder testDetails = new StringBuilder();
        
        // The header has nine columns, and every data line below also writes exactly nine fields.
        StringBuilder csvFile = new StringBuilder();
        csvFile.append("#").append(csvSeparator);
        csvFile.append("Time").append(csvSeparator);
        csvFile.append("Type").append(csvSeparator);
        csvFile.append("Order").append(csvSeparator);
        csvFile.append("Size").append(csvSeparator);
        csvFile.append("Price").append(csvSeparator);
        csvFile.append("Profit").append(csvSeparator);
        csvFile.append("Balance").append(csvSeparator);
        csvFile.append("Symbol").append(newLine);
        
        // Prices get exactly five decimals, so the string is always at least seven characters,
        // e.g. "0.00000". The substring then truncates without rounding: 1.23456 stays "1.23456",
        // while 112.34567 becomes "112.345".
        NumberFormat nf2 = new DecimalFormat();
		nf2.setMaximumFractionDigits(5);
		nf2.setMinimumFractionDigits(5);
		nf2.setGroupingUsed(false);
        
		// The newline is written before every row except the first, so neither the HTML block nor
		// the CSV ends with a trailing line break.
		boolean first = true;
        // Rows come from the static order list of the view, not from the details, so they reflect
        // whatever that view currently holds.
        for (OrderWrapper order : ReportOrdersView.getOrders()) {
        	if (first) {
				first = false;
			}
			else {
				testDetails.append(newLine);
				csvFile.append(newLine);
			}
        	
        	testDetails.append("\t\t\t");
        	if (odd) {
        		testDetails.append("<tr class=\"o\">");
        	}
        	else {
        		testDetails.append("<tr class=\"e\">");
        	}
            
            testDetails.append("<td>");
            String number = Integer.toString(order.getNumber());
            testDetails.append(number);
            csvFile.append(number).append(csvSeparator);
            
            testDetails.append("</td><td>");
            String time = DateUtil.formatDate(new Date(order.getOrder().getTime()));
            testDetails.append(time);
            csvFile.append(time).append(csvSeparator);
            
            testDetails.append("</td><td>");
            String type = order.getOrder().getType().toString();
            testDetails.append(type);
            csvFile.append(type).append(csvSeparator);
            
            testDetails.append("</td><td>");
            String id = Integer.toString(order.getId());
            testDetails.append(id);
            csvFile.append(id).append(csvSeparator);
            
            testDetails.append("</td><td>");
            String lots = nf.format(order.getOrder().getLots());
            testDetails.append(lots);
            csvFile.append(lots).append(csvSeparator);
            
            testDetails.append("</td><td>");
            String price = nf2.format(order.getOrder().getPrice()).substring(0, 7);
            testDetails.append(price);
            csvFile.append(price).append(csvSeparator);
            
            testDetails.append("</td><td>");
            // Two "-" cells are always written and have no CSV counterpart. Together with the
            // missing symbol cell, the HTML row ends up with one more cell than the CSV line has
            // fields.
            testDetails.append("-</td><td>-</td>");
            // Profit and balance are printed only when both are present. Otherwise one empty cell
            // spanning two columns, and two empty CSV fields, keep the column counts unchanged.
            if (order.getOrder().getProfit() != null && order.getBalance() != null) {
            	String profit = nf.format(order.getOrder().getProfit().doubleValue());
                testDetails.append("<td>").append(profit).append("</td>");
                csvFile.append(profit).append(csvSeparator);
                
                String balance = nf.format(order.getBalance().doubleValue());
                testDetails.append("<td>").append(balance).append("</td>");
                csvFile.append(balance).append(csvSeparator);
            }
            else {
            	testDetails.append("<td colspan=\"2\"></td>");
            	csvFile.append("").append(csvSeparator).append("").append(csvSeparator);
            }
            
            testDetails.append("</tr>");
            
            // The symbol closes the line without a separator after it.
            csvFile.append(order.getSymbol());
            
            odd = !odd;
        }
        
        mTemplate = mTemplate.replaceFirst("<!--TESTDETAILS-->", testDetails.toString());
        
        // Generating chart
		int type = Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_CHART_TYPE);
		
		NumberFormat nfX = new DecimalFormat();
		nfX.setGroupingUsed(false);
		NumberAxis domainAxis;
		NumberAxis rangeAxis;
		XYLineAndShapeRenderer renderer;
		JFreeChart chart = null;
		
		// The x axis is the operation index. For a deposit of 1000 and a balance history of 1010
		// and 990, the points are (0,1000), (1,1010) and (2,990).
		if (type == Preferences.ChartType.TRADES.getNumber()) {
			XYSeriesCollection dataset = new XYSeriesCollection();
			chart = ChartFactory.createXYLineChart(null, null, null, dataset, PlotOrientation.VERTICAL, false, true, false);
			
			chart.setBackgroundPaint(Color.WHITE);
			chart.setAntiAlias(false);
			
			XYPlot plot = (XYPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.WHITE);
			plot.setDomainGridlinePaint(Color.DARK_GRAY);
			plot.setRangeGridlinePaint(Color.DARK_GRAY);
			
			rangeAxis = (NumberAxis) plot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
			// Leaving zero out of the auto range lets small balance changes fill the plot height
			// instead of being flattened near the top.
			rangeAxis.setAutoRangeIncludesZero(false);
			// The override prints axis labels without grouping separators.
			rangeAxis.setNumberFormatOverride(nfX);

			domainAxis = (NumberAxis) plot.getDomainAxis();
			// Integer ticks match the whole-number operation indices.
			domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			
			renderer = (XYLineAndShapeRenderer) plot.getRenderer();
	        renderer.setSeriesPaint(0, new Color(0x0, 0x0, 0xb0));
	        renderer.setSeriesStroke(0, new BasicStroke(2.0f));
			
			// The details are recomputed here, after the summary and order table have already been
			// built from the previous values.
			compute();
			
			XYSeries xySeries = new XYSeries("Balance");
			int operation = 0;
			// The deposit takes index 0 and each balance entry takes the next index.
			xySeries.add(operation++, details.getInitialDeposit().doubleValue());
			for (BalanceEntry be : details.getBalanceHistory()) {
				xySeries.add(operation++, be.getValue());
			}
			dataset.addSeries(xySeries);
		}
		else {
			if (type == Preferences.ChartType.DATES.getNumber()) {
				TimeSeriesCollection dataset = new TimeSeriesCollection();
				chart = ChartFactory.createTimeSeriesChart(null, null, null, dataset, false, true, false);
				
				chart.setBackgroundPaint(Color.WHITE);
				chart.setAntiAlias(false);
				
				XYPlot plot = (XYPlot) chart.getPlot();
				plot.setBackgroundPaint(Color.WHITE);
				plot.setDomainGridlinePaint(Color.DARK_GRAY);
				plot.setRangeGridlinePaint(Color.DARK_GRAY);
				
				rangeAxis = (NumberAxis) plot.getRangeAxis();
				rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
				rangeAxis.setAutoRangeIncludesZero(false);
				rangeAxis.setNumberFormatOverride(nfX);

				DateAxis date = (DateAxis) plot.getDomainAxis();
				date.setStandardTickUnits(DateAxis.createStandardDateTickUnits());
				
				renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		        renderer.setSeriesPaint(0, new Color(0x0, 0x0, 0xb0));
		        renderer.setSeriesStroke(0, new BasicStroke(2.0f));
				
				compute();
				
				// With minute resolution, entries that fall in the same minute collapse into one
				// point, and addOrUpdate keeps the later value. An entry in the start minute
				// overwrites the initial deposit point.
				TimeSeries timeSeries = new TimeSeries("Balance", Minute.class);
				timeSeries.add(new Minute(new Date(details.getStartDate()), DateUtil.getTZ()), details.getInitialDeposit().doubleValue());
				
				for (BalanceEntry be : details.getFullHistory()) {
					// Skip new entries that have two or more opened positions
					if ((be.getOpened() < 2) || (be.isNew() == false)) {
						timeSeries.addOrUpdate(new Minute(new Date(be.getTime()), DateUtil.getTZ()), be.getValue());
					}
				}
				dataset.addSeries(timeSeries);
			}
		}
		
        // Writing the report file
        FileWriter fw = null;
		// The HTML, the CSV and the PNG are written in that order. An IOException prints its trace
		// and stops the remaining writes, so an earlier file may exist without its siblings. The
		// finally block closes a writer that the exception left open, and closing an already
		// closed one does nothing.
		try {
			fw = new FileWriter(reportName);
			fw.write(mTemplate);
			fw.flush();
			fw.close();
			
			// writing *.CSV report file
			fw = new FileWriter(csvName);
			fw.write(csvFile.toString());
			fw.flush();
			fw.close();
			
			// The PNG uses the same width and height that the img tag declares, so the page shows
			// the chart at its natural size.
			ChartUtilities.saveChartAsPNG(new File(imageName), chart, chartWidth, chartHeight);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			IOUtils.closeQuietly(fw);
		}
	}
}
