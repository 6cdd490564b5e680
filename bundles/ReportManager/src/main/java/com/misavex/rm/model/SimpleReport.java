/*
 * Parses one HTML strategy-tester report into the inherited details and property tree. compute()
 * reads the file, derives a strategy id from its hash, loads orders from the second table, then
 * reads symbol, strategy name, initial deposit and parameters from the first table. If
 * details.analize() succeeds, it adds formatted statistics. The error and computed flags make
 * repeated calls return the first outcome without reading the file again. loadOrders reads the
 * document field, so it must run only after compute has loaded it.
 */
package com.misavex.rm.model;

import com.misavex.rm.helper.DateUtil;
import com.misavex.rm.helper.FileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

public class SimpleReport extends Report {
	private String dirName;
	private String fileName;
	/**
	 * Sticky failure flag: once the file could not be read, every later compute returns false at
	 * once.
	 */
	private boolean error = false;
	/**
	 * Set by compute and read by loadOrders; stays null until the first successful read.
	 */
	private Document document = null;
	private String strategyId = null;
	
	public SimpleReport(String dirName, String fileName) {
		this.dirName = dirName;
		this.fileName = fileName;		
	}
	
	public boolean compute() {
		// Checked before computed so a failed file is never retried.
		if (error)
			return false;

		if (computed)
			return true;

		String fullName = dirName + File.separator + fileName;
		document = FileUtil.readFile(fullName);

		// A null document means the file could not be read; setting error makes later calls return
		// false without touching the disk.
		if (document == null) {
			error = true;
			return false;
		}
		
		// The id is derived before loading orders because every Order is built with it.
		strategyId = FileUtil.getHash(fullName);
		details.setOrders(loadOrders(strategyId));

		// Cell text like "[EURUSD, GBPUSD]" loses spaces and brackets to become "EURUSD,GBPUSD",
		// giving two symbols. A single value such as "EURUSD (Euro)" is cut at the first space to
		// "EURUSD".
		String sym = document.selectSingleNode("/html/body/div/table[1]/tbody/tr[1]/td[2]").getStringValue();
		if (sym.indexOf(",") != -1) {
			sym = sym.replaceAll(" ", "");
			sym = sym.replaceAll("\\[", "");
			sym = sym.replaceAll("\\]", "");
			String[] syms = sym.split(",");
			for (String s : syms) {
				details.addSymbol(s);
			}
		} else {
			if (sym.indexOf(" ") != -1) {
				sym = sym.substring(0, sym.indexOf(" "));
			}
			details.addSymbol(sym);
		}
		
		// Several symbols are shown as the collection's toString; a single one is shown bare.
		if (details.getSymbol().size() > 1)
			propertiesList.addProperty(new ReportProperty("Symbol", details
					.getSymbol().toString()));
		else
			propertiesList.addProperty(new ReportProperty("Symbol", details
					.getSymbol().iterator().next()));

		String strategyName = document
				.selectSingleNode("/html/body/div/div[2]/b").getStringValue();
		details.addStrategyName(strategyName);

		// isInitialDeposit marks that the next row holds the deposit. The check at the top of the
		// loop runs before the marker test, so the value is read from the row after the marker
		// row.
		boolean isInitialDeposit = false;
		boolean isParametersExists = false;
		List<Node> firstTableRows = document
				.selectNodes("/html/body/div/table[1]/tbody//tr");
		for (Node cur : firstTableRows) {
			if (isInitialDeposit) {
				// Comma decimals are turned into points, so "10000,00" becomes 10000.00.
				details.setInitialDeposit(new BigDecimal(cur.valueOf("td[2]")
						.replace(',', '.')));
				isInitialDeposit = false;
			}

			// The marker row has fewer than two cells, its first cell spans 6 columns, and it
			// counts only while no deposit has been read yet.
			if ((cur.selectNodes("td").size() < 2)
					&& (cur.valueOf("td[1]/@colspan").equals("6"))
					&& (details.getInitialDeposit() == null)) {
				isInitialDeposit = true;
			}

			// Any row whose second cell contains "=" is taken as parameter text. For example,
			// "a=1; b=2;" splits into "a=1", " b=2" and an empty piece; the pieces are trimmed,
			// the empty one is skipped, and count becomes 2.
			if (cur.valueOf("td[2]").indexOf("=") > -1) {
				String parametersText = cur.valueOf("td[2]");

				if (!parametersText.trim().equals("")) {
					isParametersExists = true;
					ReportProperty parametersParent = new ReportProperty(
							"Parameters (count of parameters)", "");
					String[] parameters = parametersText.split(";");
					int count = 0;
					for (int i = 0; i < parameters.length; i++) {
						parameters[i] = parameters[i].trim();
						if (!parameters[i].equals("")) {
							// The -1 limit keeps an empty value, so "a=" yields the name "a" with
							// value "".
							String[] values = parameters[i].split("=", -1);
							ReportProperty parameter = new ReportProperty(
									values[0], values[1]);
							parametersParent.addProperty(parameter);
							count++;
						}
					}
					propertiesList.addProperty(parametersParent);
					// The parent is added first and gets its count afterwards.
					parametersParent.setValue(Integer.toString(count));
				}
			}
		}

		// A "-" placeholder is used when no row held parameters.
		if (!isParametersExists) {
			ReportProperty parameters = new ReportProperty("Parameters", "-");
			propertiesList.addProperty(parameters);
		}

		// Statistics are added only when analize returns true; otherwise the report keeps just
		// symbol and parameters, yet is still marked computed.
		if (details.analize()) {
			propertiesList
					.addProperty(new ReportProperty("Initial deposit", nf
							.format(details.getInitialDeposit().doubleValue())));
			propertiesList
					.addProperty(new ReportProperty("Total net profit", nf
							.format(details.getTotalNetProfit().doubleValue())));
			propertiesList.addProperty(new ReportProperty("Gross profit", nf
					.format(details.getGrossProfit().doubleValue())));
			propertiesList.addProperty(new ReportProperty("Gross loss", nf
					.format(details.getGrossLoss().doubleValue())));
			propertiesList.addProperty(new ReportProperty("Profit factor", nf
					.format(details.getProfitFactor())));
			propertiesList.addProperty(new ReportProperty("Expected payoff", nf
					.format(details.getExpectedPayoff().doubleValue())));

			// The headline shows the larger of the two percentages; with maximal 12.5 and relative
			// 8, it shows 12.5 followed by "%".
			ReportProperty drawdown = new ReportProperty(
					"Drawdown",
					nf.format(Math.max(details.getMaximalDrawdownPerc(),
							details.getRelativeDrawdownPerc()))
							+ "%");
			drawdown.addProperty(new ReportProperty("Absolute drawdown", nf
					.format(details.getAbsoluteDrawdown().doubleValue())));
			drawdown.addProperty(new ReportProperty("Maximal drawdown", nf
					.format(details.getMaximalDrawdown().doubleValue())
					+ " ("
					+ nf.format(details.getMaximalDrawdownPerc()) + "%)"));
			drawdown.addProperty(new ReportProperty("Relative drawdown", nf
					.format(details.getRelativeDrawdownPerc())
					+ "%"
					+ " ("
					+ nf.format(details.getRelativeDrawdown().doubleValue())
					+ ")"));
			propertiesList.addProperty(drawdown);

			ReportProperty trades = new ReportProperty("Trades",
					Integer.toString(details.getTotalTrades()));
			trades.addProperty(new ReportProperty("Short positions (won %)",
					Integer.toString(details.getShortPositions()) + " ("
							+ nf.format(details.getShortPositionsWonPerc())
							+ "%)"));
			trades.addProperty(new ReportProperty("Long positions (won %)",
					Integer.toString(details.getLongPositions()) + " ("
							+ nf.format(details.getLongPositionsWonPerc())
							+ "%)"));
			trades.addProperty(new ReportProperty("Profit trades (% of total)",
					Integer.toString(details.getProfitTrades()) + " ("
							+ nf.format(details.getProfitTradesPerc()) + "%)"));
			trades.addProperty(new ReportProperty("Loss trades (% of total)",
					Integer.toString(details.getLossTrades()) + " ("
							+ nf.format(details.getLossTradesPerc()) + "%)"));
			trades.addProperty(new ReportProperty("Largest profit trade", nf
					.format(details.getLargestProfitTrade().doubleValue())));
			trades.addProperty(new ReportProperty("Largest loss trade", nf
					.format(details.getLargestLossTrade().doubleValue())));
			trades.addProperty(new ReportProperty("Average profit trade", nf
					.format(details.getAverageProfitTrade().doubleValue())));
			trades.addProperty(new ReportProperty("Average loss trade", nf
					.format(details.getAverageLossTrade().doubleValue())));
			trades.addProperty(new ReportProperty(
					"Maximum consecutive wins (profit in money)", details
							.getMaxConsecutiveWins()
							+ " ("
							+ nf.format(details.getMaxConsecutiveWinsMoney()
									.doubleValue()) + ")"));
			trades.addProperty(new ReportProperty(
					"Maximum consecutive losses (loss in money)", details
							.getMaxConsecutiveLosses()
							+ " ("
							+ nf.format(details.getMaxConsecutiveLossesMoney()
									.doubleValue()) + ")"));
			trades.addProperty(new ReportProperty(
					"Maximum consecutive profit (count of wins)", nf
							.format(details.getMaxConsecutiveProfit()
									.doubleValue())
							+ " (" + details.getMaxConsecutiveProfitCount()
							+ ")"));
			trades.addProperty(new ReportProperty(
					"Maximum consecutive loss (count of losses)", nf
							.format(details.getMaxConsecutiveLoss()
									.doubleValue())
							+ " (" + details.getMaxConsecutiveLossCount() + ")"));
			trades.addProperty(new ReportProperty("Average consecutive wins",
					Integer.toString(details.getAverageConsecutiveWins())));
			trades
					.addProperty(new ReportProperty(
							"Average consecutive losses", Integer
									.toString(details
											.getAverageConsecutiveLosses())));
			propertiesList.addProperty(trades);
		}

		// Set even when analize failed, so the property list is never built twice.
		computed = true;
		return true;
	}
	
	/**
	 * Reads each row of the second table after its header row. Rows whose third cell does not
	 * exactly match an Order.Type's toString are skipped. Columns give id (4), date (2), lots (5),
	 * price (6) and profit (9), with commas read as decimal points.
	 */
	private List<Order> loadOrders(String strategyId) {
		List<Node> ordersNodes = document.selectNodes("/html/body/div/table[2]/tbody/tr[position()>1]");
		List<Order> orders = new ArrayList<Order>();
		for (Node o : ordersNodes) {
			String typeStr = o.valueOf("td[3]");
			Order.Type type = null;
			// There is no break, so if several types matched, the last one would win.
			for (Order.Type t : Order.Type.values()) {
				if (typeStr.equals(t.toString()))
					type = t;
			}

			if (type != null) {
				int orderId = Integer.parseInt(o.valueOf("td[4]"));
				long time = DateUtil.parseDate(o.valueOf("td[2]")).getTime();
				double lots = Double.parseDouble(o.valueOf("td[5]").replace(',', '.'));
				double price = Double.parseDouble(o.valueOf("td[6]").replace(',', '.'));
				BigDecimal profit = null;
				String profitStr = o.valueOf("td[9]").replace(',', '.');
				// A blank profit cell leaves profit null rather than zero.
				if (!profitStr.trim().equals(""))
					profit = new BigDecimal(profitStr);

				Order order = new Order(strategyId, orderId, time, lots, price, profit, type);
				orders.add(order);
			}
		}
		return orders;
	}
	
	public String getStrategyId() {
		return strategyId;
	}

	/**
	 * Only the file name is returned, without the directory.
	 */
	public String toString() {
		return fileName;
	}
}
