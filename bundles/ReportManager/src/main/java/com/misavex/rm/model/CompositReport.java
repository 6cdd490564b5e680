/*
 * Merges several single reports into one. addReport computes each incoming report and, on success,
 * collects its initial deposit, orders, symbols and strategy names. compute picks one initial
 * deposit from those by the deposit-mode preference and hands it with the merged orders to the
 * inherited details object for analysis. It then fills the inherited property list with labelled,
 * nf-formatted figures. All reports must be added before the first compute, because the result is
 * cached through the computed flag.
 */
package com.misavex.rm.model;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.Preferences;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CompositReport extends Report {

	/** List of components. */
	private List<Report> components = null;

	/** Initial deposits and orders of the added reports. */
	private List<BigDecimal> deposits;
	/**
	 * Orders from every added report are appended in the order the reports were added; nothing
	 * here sorts them.
	 */
	private List<Order> orders;

	/** Instantiates composite MetaTrader report. */
	public CompositReport() {
		// Stays zero until compute replaces it with the deposit chosen by mode.
		details.setInitialDeposit(BigDecimal.ZERO);
		orders = new ArrayList<Order>();
		deposits = new ArrayList<BigDecimal>();
	}

	/**
	 * Adds MetaTrader report to this composite report.
	 * 
	 * @param report
	 *            MetaTrader report.
	 */
	public void addReport(Report report) {
		// The component list is created lazily, so it is null until the first addReport, while
		// deposits and orders start as empty lists.
		if (components == null) {
			components = new ArrayList<Report>();
		}

		// A report whose compute returns false is skipped entirely and contributes no deposit,
		// orders, symbols or strategies.
		if (report.compute()) {
			components.add(report);

			deposits.add(report.getDetails().getInitialDeposit());
			orders.addAll(report.getDetails().getOrders());
			Set<String> symbols = report.getDetails().getSymbol();
			for (String symbol : symbols) {
				details.addSymbol(symbol);
			}

			Set<String> strategies = report.getDetails().getStrategyName();
			for (String strategy : strategies) {
				details.addStrategyName(strategy);
			}
		}
	}

	/**
	 * Calculates composite report.
	 * 
	 * @return true if calculated successfully, false otherwise.
	 */
	@Override
	public boolean compute() {
		// Later calls return at once, so reports added after the first compute never reach the
		// totals or the properties.
		if (computed) {
			return true;
		}

		// The mode is read as an int and compared with each DepositMode number; a value matching
		// none leaves the deposit at zero.
		int mode = Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_DEPOSIT_MODE);
		MathContext mc = MathContext.DECIMAL128;
		BigDecimal deposit = BigDecimal.ZERO;

		// The sum is divided by the count at 34-digit precision; deposits 1000 and 1500 give 2500
		// / 2 = 1250. With no deposits the division is skipped and the result is zero.
		if (mode == Preferences.DepositMode.AVERAGE.getNumber()) {

			for (BigDecimal value : deposits) {
				deposit = deposit.add(value);
			}

			if (deposits.size() > 0) {
				deposit = deposit.divide(new BigDecimal(deposits.size()), mc);
			}

		} else if (mode == Preferences.DepositMode.SUM.getNumber()) {

			for (BigDecimal value : deposits) {
				deposit = deposit.add(value);
			}

		} else if (mode == Preferences.DepositMode.HIGHEST.getNumber()) {

			// The search starts from zero, so no deposits gives zero; 1000, 1500 and 800 give
			// 1500.
			for (BigDecimal value : deposits) {
				if (value.compareTo(deposit) > 0) {
					deposit = value;
				}
			}

		} else if (mode == Preferences.DepositMode.LOWEST.getNumber()) {

			// start from the first deposit, otherwise zero would always be the lowest
			for (int i = 0; i < deposits.size(); i++) {
				// Deposits 1000, 1500 and 800 give 800; with no deposits the loop never runs and
				// the result stays zero.
				BigDecimal value = deposits.get(i);
				if (i == 0 || value.compareTo(deposit) < 0) {
					deposit = value;
				}
			}

		} else if (mode == Preferences.DepositMode.CUSTOM.getNumber()) {
			// The added reports' deposits are ignored here; the value stored under the
			// deposit-value key is used instead.
			deposit = new BigDecimal(Activator.getDefault().getPreferenceStore().getDouble(Preferences.PREF_DEPOSIT_VALUE));
		}

		// Both the chosen deposit and the merged orders are set on details before analize runs.
		details.setInitialDeposit(deposit);
		details.setOrders(orders);

		// If analysis fails, no properties are added, yet the report is still marked computed and
		// true is returned.
		if (details.analize()) {
			// Several symbols are shown in the set's toString form; a single symbol is shown as
			// its bare name.
			if (details.getSymbol().size() > 1) {
				propertiesList.addProperty(new ReportProperty("Symbol", details.getSymbol().toString()));
			} else {
				propertiesList.addProperty(new ReportProperty("Symbol", details.getSymbol().iterator().next()));
			}

			propertiesList.addProperty(new ReportProperty("Parameters", "-"));

			propertiesList
					.addProperty(new ReportProperty("Initial deposit", nf.format(details.getInitialDeposit().doubleValue())));
			propertiesList
					.addProperty(new ReportProperty("Total net profit", nf.format(details.getTotalNetProfit().doubleValue())));
			propertiesList.addProperty(new ReportProperty("Gross profit", nf.format(details.getGrossProfit().doubleValue())));
			propertiesList.addProperty(new ReportProperty("Gross loss", nf.format(details.getGrossLoss().doubleValue())));
			propertiesList.addProperty(new ReportProperty("Profit factor", nf.format(details.getProfitFactor())));
			propertiesList.addProperty(new ReportProperty("Expected payoff", nf.format(details.getExpectedPayoff().doubleValue())));

			// The headline figure is the larger of the maximal and relative percentages, so 12.5
			// and 9.8 give 12.5 before formatting.
			ReportProperty drawdownProperty = new ReportProperty("Drawdown", nf.format(Math.max(details.getMaximalDrawdownPerc(),
					details.getRelativeDrawdownPerc()))
					+ "%");
			drawdownProperty.addProperty(new ReportProperty("Absolute drawdown", nf.format(details.getAbsoluteDrawdown()
					.doubleValue())));
			// Maximal drawdown shows money first with the percent in brackets; relative drawdown
			// below reverses this.
			drawdownProperty.addProperty(new ReportProperty("Maximal drawdown", nf.format(details.getMaximalDrawdown()
					.doubleValue())
					+ " ("
					+ nf.format(details.getMaximalDrawdownPerc()) + "%)"));
			drawdownProperty.addProperty(new ReportProperty("Relative drawdown", nf.format(details.getRelativeDrawdownPerc())
					+ "% (" + nf.format(details.getRelativeDrawdown().doubleValue()) + ")"));
			propertiesList.addProperty(drawdownProperty);

			// Trade figures nest under one Trades property whose value is the total count, in the
			// same way drawdown figures nest under Drawdown.
			ReportProperty tradesProperty = new ReportProperty("Trades", Integer.toString(details.getTotalTrades()));
			tradesProperty.addProperty(new ReportProperty("Short positions (won %)", Integer.toString(details.getShortPositions())
					+ " (" + nf.format(details.getShortPositionsWonPerc()) + "%)"));
			tradesProperty.addProperty(new ReportProperty("Long positions (won %)", Integer.toString(details.getLongPositions())
					+ " (" + nf.format(details.getLongPositionsWonPerc()) + "%)"));
			tradesProperty.addProperty(new ReportProperty("Profit trades (% of total)", Integer.toString(details.getProfitTrades())
					+ " (" + nf.format(details.getProfitTradesPerc()) + "%)"));
			tradesProperty.addProperty(new ReportProperty("Loss trades (% of total)", Integer.toString(details.getLossTrades())
					+ " (" + nf.format(details.getLossTradesPerc()) + "%)"));

			tradesProperty
					.addProperty(new ReportProperty("Largest profit trade", nf.format(details.getLargestProfitTrade()
							.doubleValue())));
			tradesProperty.addProperty(new ReportProperty("Largest loss trade", nf.format(details.getLargestLossTrade()
					.doubleValue())));

			tradesProperty.addProperty(new ReportProperty("Average profit trade", nf.format(details.getAverageProfitTrade()
					.doubleValue())));
			tradesProperty.addProperty(new ReportProperty("Average loss trade", nf.format(details.getAverageLossTrade()
					.doubleValue())));

			tradesProperty.addProperty(new ReportProperty("Maximum consecutive wins (profit in money)",
					details.getMaxConsecutiveWins() + " ("
							+ nf.format(details.getMaxConsecutiveWinsMoney().doubleValue()) + ")"));

			tradesProperty.addProperty(new ReportProperty("Maximum consecutive losses (loss in money)",
					details.getMaxConsecutiveLosses() + " ("
							+ nf.format(details.getMaxConsecutiveLossesMoney().doubleValue()) + ")"));

			// Here the money comes first and the count is in brackets, the reverse of the
			// consecutive wins and losses lines above.
			tradesProperty.addProperty(new ReportProperty("Maximum consecutive profit (count of wins)",
					nf.format(details.getMaxConsecutiveProfit().doubleValue()) + " ("
							+ details.getMaxConsecutiveProfitCount() + ")"));

			tradesProperty.addProperty(new ReportProperty("Maximum consecutive loss (count of losses)",
					nf.format(details.getMaxConsecutiveLoss().doubleValue()) + " ("
							+ details.getMaxConsecutiveLossCount() + ")"));

			tradesProperty.addProperty(new ReportProperty("Average consecutive wins", Integer
					.toString(details.getAverageConsecutiveWins())));

			tradesProperty.addProperty(new ReportProperty("Average consecutive losses", Integer.toString(details
					.getAverageConsecutiveLosses())));

			propertiesList.addProperty(tradesProperty);
		}

		computed = true;
		return true;
	}

	@Override
	public String toString() {
		// Lists each added report that computed successfully, by delegating to the component list.
		return components.toString();
	}
}
