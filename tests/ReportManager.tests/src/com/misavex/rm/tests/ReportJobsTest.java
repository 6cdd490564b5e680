/*
 * Drives the running program through its views, actions and preference pages and checks what the
 * user would see. Helpers reach the Reports list view and its checkbox viewer, put reports into
 * the static ReportsList and select them in that view, so the Details, Statement and Chart views
 * react as they do to a click. Tests that open a message dialog schedule its answer first with
 * answerNextDialog, since the dialog blocks the action that opens it. Test reports are copied into
 * the temporary directory before use.
 */
package com.misavex.rm.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.Preferences;
import com.misavex.rm.model.CompositReport;
import com.misavex.rm.model.OrderWrapper;
import com.misavex.rm.model.Report;
import com.misavex.rm.model.ReportsList;
import com.misavex.rm.model.SimpleReport;
import com.misavex.rm.ui.ChartView;
import com.misavex.rm.ui.CloseAllReportsAction;
import com.misavex.rm.ui.DepositPreferencesPage;
import com.misavex.rm.ui.ReportDetailsView;
import com.misavex.rm.ui.ReportOrdersView;
import com.misavex.rm.ui.ReportPreferencesPage;
import com.misavex.rm.ui.ReportsListView;
import com.misavex.rm.ui.ReportsMergeAction;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs, run through the program's own workbench, views and actions. */
public class ReportJobsTest extends TestSupport {

	@TempDir
	Path dir;

	private ReportsListView list() {
		return (ReportsListView) page().findView(ReportsListView.ID);
	}

	private CheckboxTableViewer listViewer() {
		// The view's selection provider is the checkbox table that lists the reports.
		return (CheckboxTableViewer) list().getSite().getSelectionProvider();
	}

	/** Adds reports to the list as File > Open Reports does. */
	private void open(Report... reports) {
		// Reports join the static list directly; the view gets focus afterwards, and the tests
		// then expect the new reports in its table, checked.
		page().activate(list());
		ReportsList.getReports().addAll(Arrays.asList(reports));
		list().setFocus();
	}

	/** Clicks a report in the Reports list. */
	private void select(Report report) {
		// Activating the list first makes it the source part of the selection, which
		// ReportDetailsView requires before it reacts.
		page().activate(list());
		listViewer().setSelection(report == null ? StructuredSelection.EMPTY : new StructuredSelection(report));
	}

	private ChartView chart() {
		for (IViewReference reference : page().getViewReferences()) {
			// getView(false) does not create a view that has not been made yet, so such a
			// reference is skipped, and null comes back if none exists.
			if (reference.getId().equals(ChartView.ID) && reference.getView(false) != null) {
				return (ChartView) reference.getView(false);
			}
		}
		return null;
	}

	private void runToolbarAction(String text) {
		for (IContributionItem item : list().getViewSite().getActionBars().getToolBarManager().getItems()) {
			// Every tool bar action whose text matches is run; with no match nothing happens.
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				((ActionContributionItem) item).getAction().run();
			}
		}
	}

	private IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	@Test
	public void startShowsThePerspectiveWithItsViews() {
		// The program starts in its own perspective, with the list, chart, statement and details
		// views already present.
		assertEquals("reportmanager.perspective.Perspective", page().getPerspective().getId());
		assertNotNull(list());
		assertNotNull(chart());
		assertNotNull(page().findView(ReportOrdersView.ID));
		assertNotNull(page().findView(ReportDetailsView.ID));
	}

	@Test
	public void selectingAnOpenedReportFillsChartStatementAndDetails() throws Exception {
		SimpleReport report = report(dir, "eurusd.htm");
		open(report);
		// A newly opened report appears checked in the list.
		assertTrue(listViewer().getChecked(report));
		select(report);

		assertEquals(report, ReportsList.getActiveReport());
		XYSeriesCollection series = (XYSeriesCollection) chart().getChart().getXYPlot().getDataset();
		// Six chart points: the 10000 deposit and the balance after each of the five trades,
		// ending at 10020.
		assertEquals(6, series.getItemCount(0));
		assertEquals(10000.0, series.getYValue(0, 0));
		assertEquals(10020.0, series.getYValue(0, 5));

		List<OrderWrapper> orders = ReportOrdersView.getOrders();
		// Ten statement rows for the five trades; the first row carries no balance, and the second
		// has 10100, the deposit raised by the first trade's 100 profit.
		assertEquals(10, orders.size());
		assertEquals(null, orders.get(0).getBalance());
		assertEquals(0, new BigDecimal("10100").compareTo(orders.get(1).getBalance()));
		assertEquals(0, new BigDecimal("10020").compareTo(orders.get(9).getBalance()));
		assertEquals("EURUSD", orders.get(9).getSymbol());
		assertEquals(5, orders.get(9).getId());

		// The details tree is private, so it is read by reflection; expandAll makes the child
		// items exist before they are read.
		Field field = ReportDetailsView.class.getDeclaredField("viewer");
		field.setAccessible(true);
		TreeViewer details = (TreeViewer) field.get(page().showView(ReportDetailsView.ID));
		details.expandAll();
		TreeItem[] items = details.getTree().getItems();
		assertEquals(10, items.length);
		assertEquals("Symbol", items[0].getText(0));
		assertEquals("EURUSD", items[0].getText(1));
		assertEquals("Lots", items[1].getItem(0).getText(0));
		assertEquals("Trades", items[9].getText(0));
		assertEquals(14, items[9].getItemCount());
	}

	@Test
	public void aFileThatIsNotAReportShowsNothingAndLeavesTheStatementOfTheOthers() throws Exception {
		// An HTML file without the report's tables stands beside a real report.
		Files.write(dir.resolve("note.htm"), "<html><body><p>Not a report.</p></body></html>".getBytes());
		SimpleReport gbpusd = report(dir, "gbpusd.htm");
		SimpleReport note = new SimpleReport(dir.toString(), "note.htm");
		open(note, gbpusd);
		select(gbpusd);

		List<OrderWrapper> orders = ReportOrdersView.getOrders();
		// Opening the unusable file first does not disturb the other report: GBPUSD still shows
		// four rows ending at 5100.
		assertEquals(4, orders.size());
		assertEquals(0, new BigDecimal("5200").compareTo(orders.get(1).getBalance()));
		assertEquals(0, new BigDecimal("5100").compareTo(orders.get(3).getBalance()));
		assertEquals("GBPUSD", orders.get(3).getSymbol());

		select(note);
		// Selecting the unusable report clears the chart's series and the statement rather than
		// keeping the previous report's.
		assertEquals(0, ((XYSeriesCollection) chart().getChart().getXYPlot().getDataset()).getSeriesCount());
		assertTrue(ReportOrdersView.getOrders().isEmpty());
	}

	@Test
	public void uncheckedReportsStayOutOfAMerge() throws Exception {
		SimpleReport eurusd = report(dir, "eurusd.htm");
		SimpleReport gbpusd = report(dir, "gbpusd.htm");
		// A second report on the same file, unchecked below, so a merge that took it would show 24
		// orders instead of 14.
		SimpleReport unchecked = new SimpleReport(dir.toString(), "eurusd.htm");
		open(eurusd, gbpusd, unchecked);

		TableItem item = listViewer().getTable().getItem(2);
		// A Selection event with detail CHECK is what a real click sends; the test sends it by
		// hand after changing the item so the list's listener updates the report.
		item.setChecked(false);
		Event click = new Event();
		click.item = item;
		click.detail = SWT.CHECK;
		listViewer().getTable().notifyListeners(SWT.Selection, click);
		assertFalse(unchecked.isChecked());

		new ReportsMergeAction(window(), "Merge Reports").run();
		// The merge is appended as a fourth report and is not checked itself; its 14 orders are
		// the 10 and 4 of the two checked reports, and its deposit of 7500 comes from the default
		// deposit mode.
		assertEquals(4, ReportsList.getReports().size());
		Report merged = ReportsList.getReports().get(3);
		assertTrue(merged instanceof CompositReport);
		assertFalse(listViewer().getChecked(merged));
		assertEquals(14, merged.getDetails().getOrders().size());
		assertEquals(0, new BigDecimal("7500").compareTo(merged.getDetails().getInitialDeposit()));
	}

	@Test
	public void mergeOfFewerThanTwoWarns() throws Exception {
		open(report(dir, "eurusd.htm"));
		// The answer is scheduled before run, because the warning dialog blocks until a button is
		// pressed.
		answerNextDialog("OK");
		new ReportsMergeAction(window(), "Merge Reports").run();
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0).contains("Select two or more reports."));
		// Nothing was added to the list.
		assertEquals(1, ReportsList.getReports().size());
	}

	@Test
	public void deleteRemovesTheSelectedReportAndAsksForOne() throws Exception {
		SimpleReport eurusd = report(dir, "eurusd.htm");
		SimpleReport gbpusd = report(dir, "gbpusd.htm");
		open(eurusd, gbpusd);
		select(eurusd);
		runToolbarAction("Delete Selected Report");
		// Only the selected report goes; the other stays.
		assertEquals(Arrays.asList(gbpusd), ReportsList.getReports());

		select(null);
		answerNextDialog("OK");
		runToolbarAction("Delete Selected Report");
		// With nothing selected, the action warns and deletes nothing.
		assertTrue(dialogs.get(0).contains("Select report to delete."));
		assertEquals(1, ReportsList.getReports().size());
	}

	@Test
	public void closeAllEmptiesTheListAndTheView() throws Exception {
		open(report(dir, "eurusd.htm"), report(dir, "gbpusd.htm"));
		assertEquals(2, listViewer().getTable().getItemCount());
		new CloseAllReportsAction(window(), "Close All Reports").run();
		assertTrue(ReportsList.getReports().isEmpty());
		// Both the shared list and the view's table end empty.
		assertEquals(0, listViewer().getTable().getItemCount());
	}

	@Test
	public void savedReportOpensAgainWithTheSameOrdersAndFigures() throws Exception {
		SimpleReport eurusd = report(dir, "eurusd.htm");
		SimpleReport gbpusd = report(dir, "gbpusd.htm");
		open(eurusd, gbpusd);
		select(eurusd);
		File out = Files.createDirectory(dir.resolve("out")).toFile();
		// Saving under saved.htm writes a chart image, a CSV statement and the HTML side by side
		// in out.
		eurusd.save(out.getPath(), "saved.htm");

		assertTrue(new File(out, "saved.png").length() > 0);
		List<String> csv = Files.readAllLines(new File(out, "saved.csv").toPath());
		// Eleven CSV lines: the header and the ten statement rows.
		assertEquals(11, csv.size());
		assertEquals("#,Time,Type,Order,Size,Price,Profit,Balance,Symbol", csv.get(0));
		assertEquals("2,2010.01.04 12:00,close,1,0.10,1.43310,100.00,10100.00,EURUSD", csv.get(2));
		String html = new String(Files.readAllBytes(new File(out, "saved.htm").toPath()));
		assertTrue(html.contains("MovingAverage") && html.contains("1.071") && html.contains("saved.png"));

		SimpleReport saved = new SimpleReport(out.getPath(), "saved.htm");
		assertTrue(saved.compute());
		// The strategy id differs between the two files, so it is cut out of both order strings
		// before they are compared.
		assertEquals(eurusd.getDetails().getOrders().toString().replace(eurusd.getStrategyId(), ""),
				saved.getDetails().getOrders().toString().replace(saved.getStrategyId(), ""));
		assertEquals(0, eurusd.getDetails().getInitialDeposit().compareTo(saved.getDetails().getInitialDeposit()));
		assertEquals(0, eurusd.getDetails().getTotalNetProfit().compareTo(saved.getDetails().getTotalNetProfit()));

		// With both reports still checked, the merge lands at index 2; its saved HTML reopens as a
		// plain SimpleReport that still holds both symbols and all 14 orders.
		new ReportsMergeAction(window(), "Merge Reports").run();
		Report merged = ReportsList.getReports().get(2);
		select(merged);
		merged.save(out.getPath(), "merged.htm");
		SimpleReport savedMerge = new SimpleReport(out.getPath(), "merged.htm");
		assertTrue(savedMerge.compute());
		assertEquals(new HashSet<String>(Arrays.asList("EURUSD", "GBPUSD")), savedMerge.getDetails().getSymbol());
		assertEquals(14, savedMerge.getDetails().getOrders().size());
		assertEquals(0, merged.getDetails().getTotalNetProfit().compareTo(savedMerge.getDetails().getTotalNetProfit()));
	}

	@Test
	public void depositPageStoresTheModeAndCustomValueThatAMergeTakes() throws Exception {
		Shell shell = new Shell(window().getShell());
		try {
			DepositPreferencesPage deposit = new DepositPreferencesPage();
			deposit.init(PlatformUI.getWorkbench());
			deposit.createControl(shell);
			Combo mode = find(deposit.getControl(), Combo.class).get(0);
			Text value = find(deposit.getControl(), Text.class).get(0);
			// Combo.select fires no listener, so the Selection event is sent by hand; the value
			// field then becomes editable.
			mode.select(Preferences.DepositMode.CUSTOM.getNumber());
			mode.notifyListeners(SWT.Selection, new Event());
			assertTrue(value.isEnabled());

			value.setText("many");
			answerNextDialog("OK");
			// Leaving the field with text that is not a number warns and resets it to 0.
			value.notifyListeners(SWT.FocusOut, new Event());
			assertTrue(dialogs.get(0).contains("Wrong value of initial deposit."));
			assertEquals("0", value.getText());

			value.setText("2500.5");
			deposit.performOk();
			// performOk stores the mode, and the custom value 2500.5 is then what the next merge
			// uses as its deposit.
			assertEquals(Preferences.DepositMode.CUSTOM.getNumber(), Activator.getDefault().getPreferenceStore().getInt(
					Preferences.PREF_DEPOSIT_MODE));
		} finally {
			shell.dispose();
		}
		open(report(dir, "eurusd.htm"), report(dir, "gbpusd.htm"));
		new ReportsMergeAction(window(), "Merge Reports").run();
		assertEquals(0, new BigDecimal("2500.5").compareTo(ReportsList.getReports().get(2).getDetails().getInitialDeposit()));
	}

	@Test
	public void reportPageResetsWrongValuesStoresThemAndReopensTheChartByType() throws Exception {
		Shell shell = new Shell(window().getShell());
		ReportPreferencesPage preferences = new ReportPreferencesPage();
		try {
			preferences.init(PlatformUI.getWorkbench());
			preferences.createControl(shell);
			List<Text> texts = find(preferences.getControl(), Text.class);
			Text width = texts.get(1);
			width.setText("wide");
			answerNextDialog("OK");
			width.notifyListeners(SWT.FocusOut, new Event());
			// A width that is not a number is put back to 820, and a width of 300 is raised to
			// 400, each with its own message.
			assertEquals("820", width.getText());
			width.setText("300");
			answerNextDialog("OK");
			width.notifyListeners(SWT.FocusOut, new Event());
			assertEquals("400", width.getText());
			assertTrue(dialogs.get(0).contains("Wrong value of image width."));
			assertTrue(dialogs.get(1).contains("Value of image width is too small."));

			texts.get(0).setText(dir.toString());
			texts.get(2).setText("150");
			// Switching the chart type redraws the open chart at once, as a time series
			// collection.
			setChartType(preferences, Preferences.ChartType.DATES);
			assertTrue(chart().getChart().getXYPlot().getDataset() instanceof TimeSeriesCollection);
			texts.get(3).setText("big");
			answerNextDialog("OK");
			// The bad font size is reported while saving and the stored size stays 8, yet the
			// other three fields are still stored.
			preferences.performOk();
			assertTrue(dialogs.get(2).contains("Wrong value of font size."));
			assertEquals(8, Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_FONT_SIZE));
			assertEquals(dir.toString(), Activator.getDefault().getPreferenceStore().getString(Preferences.PREF_WORKING_PATH));
			assertEquals(400, Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_IMAGE_WIDTH));
			assertEquals(150, Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_IMAGE_HEIGHT));

			SimpleReport report = report(dir, "eurusd.htm");
			open(report);
			select(report);
			XYDataset dataset = chart().getChart().getXYPlot().getDataset();
			// By dates, the chart holds ten points rather than the six it has by trades; the last
			// is still 10020.
			assertEquals(10, dataset.getItemCount(0));
			assertEquals(10020.0, dataset.getYValue(0, 9));
		} finally {
			// The chart type is set back through the page even when an assertion fails, and the
			// open chart view returns to an XYSeriesCollection, as the last assertion checks.
			setChartType(preferences, Preferences.ChartType.TRADES);
			shell.dispose();
		}
		assertTrue(chart().getChart().getXYPlot().getDataset() instanceof XYSeriesCollection);
	}

	private static void setChartType(PreferencePage preferences, Preferences.ChartType type) {
		// The first Combo on the page is the chart type; select fires no event, so the Selection
		// event is sent by hand.
		Combo combo = find(preferences.getControl(), Combo.class).get(0);
		combo.select(type.getNumber());
		combo.notifyListeners(SWT.Selection, new Event());
	}
}
