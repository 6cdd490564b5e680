/*
 * Checks a report's computed figures against values worked out by hand from the bundled test
 * files. It also checks how a composite report takes its deposit under each deposit mode, and how
 * the statement numbers merged orders and keeps a running balance. Reports come from
 * TestSupport.report and are computed directly, without going through the views.
 */
package com.misavex.rm.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.FileUtil;
import com.misavex.rm.helper.Preferences;
import com.misavex.rm.model.CompositReport;
import com.misavex.rm.model.OrderWrapper;
import com.misavex.rm.model.ReportDetails;
import com.misavex.rm.model.ReportProperty;
import com.misavex.rm.model.ReportsList;
import com.misavex.rm.model.SimpleReport;
import com.misavex.rm.ui.ReportOrdersView;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: a report's figures, the merged deposit and the statement's numbering. */
public class ReportRulesTest extends TestSupport {

	@TempDir
	Path dir;

	private static void assertAmount(String expected, BigDecimal actual) {
		// Amounts are compared with compareTo, so scale does not count: 20 equals 20.00.
		assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
	}

	@Test
	public void simpleReportFiguresMatchTheOnesWorkedOutByHand() throws Exception {
		SimpleReport report = report(dir, "eurusd.htm");
		assertTrue(report.compute());
		ReportDetails details = report.getDetails();
		assertEquals(10, details.getOrders().size());
		assertAmount("10000", details.getInitialDeposit());
		// Five trades with 300 gross profit and 280 gross loss give a net of 20, a profit factor
		// of 300/280 and an expected payoff of 20/5 = 4.
		assertAmount("20", details.getTotalNetProfit());
		assertAmount("300", details.getGrossProfit());
		assertAmount("-280", details.getGrossLoss());
		assertEquals(300.0 / 280.0, details.getProfitFactor(), 1e-9);
		assertAmount("4", details.getExpectedPayoff());
		assertAmount("130", details.getAbsoluteDrawdown());
		assertAmount("280", details.getMaximalDrawdown());
		// The 280 maximal drawdown is taken against a 10150 peak: 100 * 280 / 10150 = 2.759%, the
		// same value the ninth property shows.
		assertEquals(100.0 * 280 / 10150, details.getMaximalDrawdownPerc(), 1e-9);
		assertAmount("280", details.getRelativeDrawdown());
		assertEquals(3, details.getShortPositions());
		assertEquals(2, details.getLongPositions());
		// Three shorts with two wins give 66.7% and two longs with one win give 50%, hence three
		// profit trades and two loss trades.
		assertEquals(200.0 / 3, details.getShortPositionsWonPerc(), 1e-9);
		assertEquals(50.0, details.getLongPositionsWonPerc(), 1e-9);
		assertEquals(3, details.getProfitTrades());
		assertEquals(2, details.getLossTrades());
		assertEquals(2, details.getMaxConsecutiveWins());
		assertAmount("150", details.getMaxConsecutiveWinsMoney());
		assertEquals(2, details.getMaxConsecutiveLosses());
		assertAmount("-280", details.getMaxConsecutiveLossesMoney());
		assertAmount("-280", details.getMaxConsecutiveLoss());
		assertEquals(2, details.getAverageConsecutiveWins());
		// The balance history holds one entry per trade, one fewer than the chart's points, which
		// also include the deposit.
		assertEquals(6, details.getBalanceHistory().size() + 1);

		List<ReportProperty> properties = report.getPropertiesList().getProperties();
		assertEquals("EURUSD", properties.get(0).getValue());
		assertEquals("Parameters (count of parameters)", properties.get(1).getName());
		assertEquals("2", properties.get(1).getValue());
		// Property 1 lists the strategy's parameters as children and shows their count as its
		// value.
		assertEquals("12", properties.get(1).getChildren()[1].getValue());
		assertEquals("2.759%", properties.get(8).getValue());
	}

	@Test
	public void aFileWithoutASecondTableDoesNotCompute() throws Exception {
		Files.write(dir.resolve("one.htm"), "<html><body><div><table><tr><td>x</td></tr></table></div></body></html>".getBytes());
		SimpleReport report = new SimpleReport(dir.toString(), "one.htm");
		assertFalse(report.compute());
		// A second compute on the same unusable file still fails.
		assertFalse(report.compute());
	}

	@Test
	public void aParameterWithoutValueAndACloseWithoutItsOpenStillCompute() throws Exception {
		report(dir, "gbpusd.htm");
		// The edited copy gives the report a parameter Lots with no value and drops the first row
		// starting with a cell holding 1, so a close remains without its open.
		String html = new String(Files.readAllBytes(dir.resolve("gbpusd.htm")))
				.replace("<td colspan=\"5\"></td>", "<td colspan=\"5\">Period=20; Lots=;</td>")
				.replaceFirst("<tr><td>1</td>.*?</tr>", "");
		Files.write(dir.resolve("partial.htm"), html.getBytes());
		SimpleReport report = new SimpleReport(dir.toString(), "partial.htm");
		assertTrue(report.compute());
		ReportProperty parameters = report.getPropertiesList().getProperties().get(1);
		assertEquals("2", parameters.getValue());
		assertEquals("Lots", parameters.getChildren()[1].getName());
		assertEquals("", parameters.getChildren()[1].getValue());
		// The remaining close still counts: two trades, one short, and a net profit of 100.
		assertEquals(2, report.getDetails().getTotalTrades());
		assertEquals(1, report.getDetails().getShortPositions());
		assertEquals(0, report.getDetails().getLongPositions());
		assertAmount("100", report.getDetails().getTotalNetProfit());
	}

	@Test
	public void strategyIdHashHasTwoHexDigitsForEveryByte() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileUtil.getHash(""));
	}

	@Test
	public void compositeDepositFollowsEachMode() throws Exception {
		SimpleReport eurusd = report(dir, "eurusd.htm");
		SimpleReport gbpusd = report(dir, "gbpusd.htm");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(Preferences.PREF_DEPOSIT_VALUE, "1234.5");
		// Expected deposits in mode-number order: the mean, sum, larger and smaller of the two
		// reports' deposits of 10000 and 5000, then the custom 1234.5.
		String[] expected = { "7500", "15000", "10000", "5000", "1234.5" };
		for (Preferences.DepositMode mode : Preferences.DepositMode.values()) {
			store.setValue(Preferences.PREF_DEPOSIT_MODE, mode.getNumber());
			CompositReport merged = new CompositReport();
			merged.addReport(eurusd);
			merged.addReport(gbpusd);
			assertTrue(merged.compute());
			assertAmount(expected[mode.getNumber()], merged.getDetails().getInitialDeposit());
			// A net profit of 120 is 20 + 100, and 7 trades are 5 + 2, whatever the deposit mode.
			assertAmount("120", merged.getDetails().getTotalNetProfit());
			assertEquals(7, merged.getDetails().getTotalTrades());
			assertEquals(new HashSet<String>(Arrays.asList("EURUSD", "GBPUSD")), merged.getDetails().getSymbol());
			assertEquals(new HashSet<String>(Arrays.asList("MovingAverage", "Breakout")), merged.getDetails().getStrategyName());
		}
	}

	@Test
	public void statementKeepsTheRunningBalanceAndNumbersOrdersPerStrategy() throws Exception {
		SimpleReport eurusd = report(dir, "eurusd.htm");
		SimpleReport gbpusd = report(dir, "gbpusd.htm");
		ReportsList.getReports().addAll(Arrays.asList(eurusd, gbpusd));
		CompositReport merged = new CompositReport();
		merged.addReport(eurusd);
		merged.addReport(gbpusd);
		merged.compute();

		// Orders from the two strategies interleave in one statement: each row keeps its own order
		// id and strategy number, 1 or 2, while the balance runs from 7500 across both, up to 7620
		// = 7500 + 120 at row 14.
		List<OrderWrapper> rows = new ReportOrdersView().createOrders(merged.getDetails().getOrders(), new BigDecimal("7500"));
		assertEquals(14, rows.size());
		assertEquals(1, rows.get(0).getStrategy());
		assertEquals("EURUSD", rows.get(0).getSymbol());
		assertEquals(2, rows.get(1).getStrategy());
		assertEquals("GBPUSD", rows.get(1).getSymbol());
		assertEquals(2, rows.get(1).getId());
		assertEquals(1, rows.get(2).getId());
		// 7500 + 100 = 7600, then + 200 = 7800.
		assertAmount("7600", rows.get(2).getBalance());
		assertAmount("7800", rows.get(3).getBalance());
		assertEquals(5, rows.get(7).getId());
		assertAmount("7620", rows.get(13).getBalance());
		assertEquals(7, rows.get(13).getId());
		assertEquals(14, rows.get(13).getNumber());
	}
}
