/*
 * Computes backtest-style trading statistics from a list of open and close orders and an initial
 * deposit. The caller sets the deposit and orders, then calls analize(), which resets every
 * result, sorts the orders and walks them once. Opens only add points to the full history, while
 * each close applies its profit to a running deposit, records a balance point, updates drawdown
 * peaks and troughs, counts long/short wins and extends the current winning or losing streak.
 * After the loop it derives ratios, averages and streak extremes, which the getters report until
 * the next analize() call.
 */
package com.misavex.rm.model;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ReportDetails {
	
	/**
	 * One run of consecutive closes on the same side of zero: how many there were and their summed
	 * profit. A fresh entry with count 0 serves as the placeholder that the next run of that kind
	 * fills.
	 */
	private class ConsecutiveEntry {
		private int count = 0;
		private BigDecimal value = BigDecimal.ZERO;
		
		public ConsecutiveEntry() { }
		
		public void add(BigDecimal value) {
			this.value = this.value.add(value);
			this.count++;
		}

		public int getCount() {
			return count;
		}

		public BigDecimal getValue() {
			return value;
		}
		
		public boolean isEmpty() {
			if (this.count == 0) {
				return true;
			} else {
				return false;
			}
		}
		
		public String toString() {
			return this.count + " " + this.value;
		}
		
	}
	
	
	/**
	 * Sets, so adding the same symbol or strategy name twice keeps one copy.
	 */
	private Set<String> symbol = null;
	private Set<String> strategyName = null;
	private long startDate;
	private long endDate;
	/**
	 * Stays null until setInitialDeposit is called, and analize() dereferences it, so it must be
	 * set first.
	 */
	private BigDecimal initialDeposit = null;
	private BigDecimal grossProfit;
	private BigDecimal grossLoss;
	private BigDecimal totalNetProfit;
	private double profitFactor;
	private BigDecimal expectedPayoff;
	private BigDecimal absoluteDrawdown;
	private BigDecimal maximalDrawdown;
	private BigDecimal relativeDrawdown;
	private double maximalDrawdownPerc;
	private double relativeDrawdownPerc;
	private int totalTrades;
	private int shortPositions;
	private int longPositions;
	private int profitTrades;
	private int lossTrades;
	private int shortProfit;
	private int longProfit;
	private double shortPositionsWonPerc;
	private double longPositionsWonPerc;
	private double profitTradesPerc;
	private double lossTradesPerc;
	private BigDecimal largestProfitTrade;
	private BigDecimal largestLossTrade;
	private BigDecimal averageProfitTrade;
	private BigDecimal averageLossTrade;
	private int maxConsecutiveWins;
	private int maxConsecutiveLosses;
	private BigDecimal maxConsecutiveWinsMoney;
	private BigDecimal maxConsecutiveLossesMoney;
	private BigDecimal maxConsecutiveProfit;
	private BigDecimal maxConsecutiveLoss;
	private int maxConsecutiveProfitCount;
	private int maxConsecutiveLossCount;
	private int averageConsecutiveWins;
	private int averageConsecutiveLosses;
	private List<Order> orders = null;
	/**
	 * Holds only close points, while fullHistory below also holds a point for each open, carrying
	 * the balance as of the last close.
	 */
	private List<BalanceEntry> balanceHistory = null;
	private List<BalanceEntry> fullHistory = null; 
	
	public ReportDetails() {
		this.symbol = new HashSet<String>();
		this.strategyName = new HashSet<String>();
		this.balanceHistory = new ArrayList<BalanceEntry>();
		this.fullHistory = new ArrayList<BalanceEntry>();
	}

	public void addSymbol(String symbol) {
		this.symbol.add(symbol);
	}
	
	public void addStrategyName(String strategyName) {
		this.strategyName.add(strategyName);
	}

	public BigDecimal getInitialDeposit() {
		return this.initialDeposit;
	}
	
	public void setInitialDeposit(BigDecimal initialDeposit) {
		this.initialDeposit = initialDeposit;
	}
	
	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}
	
	public long getStartDate() {
		return this.startDate;
	}
	
	public long getEndDate() {
		return this.endDate;
	}
	
	/**
	 * Always returns true; the results live in the fields. Every accumulator is reset first, so
	 * calling it again recomputes rather than adds to earlier totals.
	 */
	public boolean analize() {
		
		final MathContext mc = MathContext.DECIMAL128;
		
		BigDecimal currentDeposit = this.initialDeposit;
		// Highest balance so far, lowest balance overall, and lowest balance since the latest
		// peak; all start at the initial deposit.
		BigDecimal maximalDeposit = this.initialDeposit;
		BigDecimal minimalDeposit = this.initialDeposit;
		BigDecimal locminDeposit = this.initialDeposit;
		
		//Initialization
		this.totalNetProfit = BigDecimal.ZERO;
		this.grossProfit = BigDecimal.ZERO;
		this.grossLoss = BigDecimal.ZERO;
		this.totalTrades = 0;
		this.shortPositions = 0;
		this.longPositions = 0;
		this.shortProfit = 0;
		this.longProfit = 0;
		this.absoluteDrawdown = BigDecimal.ZERO;
		this.maximalDrawdown = BigDecimal.ZERO;
		this.relativeDrawdown = BigDecimal.ZERO;
		this.maximalDrawdownPerc = 0.;
		this.relativeDrawdownPerc = 0.;
		this.largestProfitTrade = BigDecimal.ZERO;
		this.largestLossTrade = BigDecimal.ZERO;
		this.maxConsecutiveWins = 0;
		this.maxConsecutiveLosses = 0;
		this.maxConsecutiveWinsMoney = BigDecimal.ZERO;
		this.maxConsecutiveLossesMoney = BigDecimal.ZERO;
		this.maxConsecutiveProfit = BigDecimal.ZERO;
		this.maxConsecutiveLoss = BigDecimal.ZERO;
		this.maxConsecutiveProfitCount = 0;
		this.maxConsecutiveLossCount = 0;
		this.balanceHistory.clear();
		this.fullHistory.clear();
		
		LinkedList<ConsecutiveEntry> consecutiveWinsList = new LinkedList<ConsecutiveEntry>();
		LinkedList<ConsecutiveEntry> consecutiveLossesList = new LinkedList<ConsecutiveEntry>();
		
		//Sorting
		Collections.sort(orders);
		
		//Start and end date
		if (orders.size() > 0) {
			this.startDate = orders.get(0).getTime();
			this.endDate = orders.get(orders.size() - 1).getTime();
		} else {
			this.startDate = 0;
			this.endDate = 0;
		}
		
		//Balance history
		double lastDeposit = this.initialDeposit.doubleValue();
		
		//Opened order counter
		int openedCounter = 0;
		
		//Last order time
		long lastTime = 0;
		
		//Analizing code
		for (Order order : orders) {
			if (order.isOpen()) {
				openedCounter++;
				
				long orderTime = order.getTime();
				
				this.fullHistory.add(new BalanceEntry(orderTime, lastDeposit, order.getType(), openedCounter));
				
				// Only the open that finds no other position open moves lastTime, so a close is
				// shifted past that open's time but not past later overlapping opens.
				if (openedCounter < 2) {
					lastTime = orderTime;
				}
				
			} else {
				
				openedCounter--;
				
				// Long/short is taken from the matching open order, not the close. If no open
				// matches, the close still counts toward totalTrades but toward neither side.
				Order.Type type = getOrderType(order.getStrategyId(), order.getOrderId(), this.orders);
				BigDecimal orderProfit = order.getProfit();
				currentDeposit = currentDeposit.add(orderProfit);
				
				// Close entries must come strictly after the previous entry, so shift by one minute
				long orderTime = order.getTime();
				if (orderTime <= lastTime)
					orderTime = lastTime + 60 * 1000;
				
				BalanceEntry be = new BalanceEntry(orderTime, currentDeposit.doubleValue(), order.getType(), openedCounter);
				// Storing the adjusted time makes repeated times step forward: three closes all at
				// time T following an earlier open give T, T+1 min and T+2 min.
				lastTime = orderTime;
				
				this.balanceHistory.add(be);
				this.fullHistory.add(be);
				
				lastDeposit = currentDeposit.doubleValue();
				
				this.totalNetProfit = this.totalNetProfit.add(orderProfit);
				
				// A new peak also resets the since-peak low to it. Example: 1000 → 1200 → 900 →
				// 1100 gives peak 1200, low 900, drawdown 300 and 25% maximal drawdown; the later
				// 1100 leaves both unchanged.
				if (currentDeposit.compareTo(maximalDeposit) > 0) {
					maximalDeposit = currentDeposit;
					locminDeposit = currentDeposit;
				}
				if (currentDeposit.compareTo(minimalDeposit) < 0) {
					minimalDeposit = currentDeposit;
				}
				
				if (currentDeposit.compareTo(locminDeposit) < 0) {
					locminDeposit = currentDeposit;
				}
				
				// Drawdown from the current peak down to the lowest point since it. The divisions
				// below throw ArithmeticException if the peak is zero.
				BigDecimal drawdown = maximalDeposit.subtract(locminDeposit);
				if (drawdown.compareTo(maximalDrawdown) > 0) {
					maximalDrawdown = drawdown;
					maximalDrawdownPerc = (100. * maximalDrawdown.divide(maximalDeposit, mc).doubleValue());
				}
				
				// Relative drawdown keeps the largest percentage, which can come from a smaller
				// amount: 100 below a 500 peak (20%) beats 150 below a 1000 peak (15%).
				double tmpRelativeDrawdownPerc = (100. * drawdown.divide(maximalDeposit, mc).doubleValue());
				if (tmpRelativeDrawdownPerc > relativeDrawdownPerc) {
					relativeDrawdownPerc = tmpRelativeDrawdownPerc;
					relativeDrawdown = drawdown;
				}
				
				this.totalTrades++;
				
				if (Order.Type.BUY.equals(type)) {
					this.longPositions++;
					// A close with exactly zero profit counts as a win here and in the streak
					// logic.
					if (orderProfit.compareTo(BigDecimal.ZERO) >= 0) {
						this.longProfit++;
					}
				}
				
				if (Order.Type.SELL.equals(type)) {
					this.shortPositions++;
					if (orderProfit.compareTo(BigDecimal.ZERO) >= 0) {
						this.shortProfit++;
					}
				}
				
				if (orderProfit.compareTo(BigDecimal.ZERO) >= 0) {
					this.grossProfit = this.grossProfit.add(orderProfit);
					
					if (orderProfit.compareTo(this.largestProfitTrade) > 0) {
						this.largestProfitTrade = orderProfit;
					}
					
					// Trace for W W L W: wins become [1] then [2]; the loss starts losses [1] and
					// opens an empty win entry, giving [2,0]; the last win fills it to [2,1] and
					// opens an empty loss entry, giving [1,0].
					if (consecutiveWinsList.isEmpty()) {
						consecutiveWinsList.add(new ConsecutiveEntry());
					}
					
					ConsecutiveEntry ce = consecutiveWinsList.getLast();
					ce.add(orderProfit);
					
					// A new entry is added only when the other list's last run is non-empty, so a
					// streak of several closes leaves at most one trailing placeholder.
					if (!(consecutiveLossesList.isEmpty() || consecutiveLossesList.getLast().isEmpty())) {
						consecutiveLossesList.add(new ConsecutiveEntry());
					}
					
				} else {
					this.grossLoss = this.grossLoss.add(orderProfit);
					
					if (orderProfit.compareTo(this.largestLossTrade) < 0) {
						this.largestLossTrade = orderProfit;
					}
					
					if (consecutiveLossesList.isEmpty()) {
						consecutiveLossesList.add(new ConsecutiveEntry());
					}
					
					ConsecutiveEntry ce = consecutiveLossesList.getLast();
					ce.add(orderProfit);
					
					if (!(consecutiveWinsList.isEmpty() || consecutiveWinsList.getLast().isEmpty())) {
						consecutiveWinsList.add(new ConsecutiveEntry());
					}
					
				}
				
			}
		}
		
		// Wins are counted only through the long and short tallies, and losses are whatever
		// remains of totalTrades.
		this.profitTrades = this.longProfit + this.shortProfit;
		this.lossTrades = this.totalTrades - this.profitTrades;
		
		if (this.grossLoss.compareTo(BigDecimal.ZERO) != 0) {
			// Gross profit over the magnitude of gross loss, e.g. 300 / 150 = 2.0. It is positive
			// infinity when there are no losses, including when there are no trades.
			this.profitFactor = this.grossProfit.divide(this.grossLoss.negate(), mc).doubleValue();
		} else {
			this.profitFactor = Double.POSITIVE_INFINITY;
		}
		
		if (this.totalTrades > 0) {
			this.expectedPayoff = this.totalNetProfit.divide(new BigDecimal(this.totalTrades), mc);
		} else {
			this.expectedPayoff = BigDecimal.ZERO;
		}
		
		// How far the balance ever fell below the initial deposit; zero if it never did, because
		// minimalDeposit starts at the initial deposit.
		this.absoluteDrawdown = this.initialDeposit.subtract(minimalDeposit);
		
		if (this.shortPositions > 0) {
			this.shortPositionsWonPerc = (double) (100 * this.shortProfit) / this.shortPositions;
		} else {
			// A side with no positions is reported as 100% won.
			this.shortPositionsWonPerc = 100.;
		}
		if (this.longPositions > 0) {
			this.longPositionsWonPerc = (double) (100 * this.longProfit) / this.longPositions;
		} else {
			this.longPositionsWonPerc = 100.;
		}
		if (this.totalTrades > 0) {
			this.profitTradesPerc = (double) (100 * this.profitTrades) / this.totalTrades;
			this.lossTradesPerc = (double) (100 * this.lossTrades) / this.totalTrades;
		} else {
			this.profitTradesPerc = 0.;
			this.lossTradesPerc = 0.;
		}
		if (this.profitTrades != 0) {
			this.averageProfitTrade = this.grossProfit.divide(new BigDecimal(this.profitTrades), mc);
		} else {
			this.averageProfitTrade = BigDecimal.ZERO;
		}
		if (this.lossTrades != 0) {
			// grossLoss is a sum of negative profits, so this average is negative.
			this.averageLossTrade = this.grossLoss.divide(new BigDecimal(this.lossTrades), mc);
		} else {
			this.averageLossTrade = BigDecimal.ZERO;
		}
		
		// Drops the trailing placeholder so it does not count as a run of length 0 in the
		// averages.
		if (!consecutiveWinsList.isEmpty() && consecutiveWinsList.getLast().isEmpty()) {
			consecutiveWinsList.removeLast();
		}
		if (!consecutiveLossesList.isEmpty() && consecutiveLossesList.getLast().isEmpty()) {
			consecutiveLossesList.removeLast();
		}
		
		int ceWinsSum = 0;
		for (ConsecutiveEntry ce : consecutiveWinsList) {
			// Strict comparisons keep the first of several equal runs. The longest run and the
			// most profitable run are tracked separately and may differ.
			if (ce.getCount() > this.maxConsecutiveWins) {
				this.maxConsecutiveWins = ce.getCount();
				this.maxConsecutiveWinsMoney = ce.getValue();
			}
			
			if (ce.getValue().compareTo(this.maxConsecutiveProfit) > 0) {
				this.maxConsecutiveProfit = ce.getValue();
				this.maxConsecutiveProfitCount = ce.getCount();
			}
			
			ceWinsSum += ce.getCount();
		}
		if (consecutiveWinsList.size() > 0) {
			// Average run length, rounded: runs of 2 and 1 average 1.5, reported as 2.
			this.averageConsecutiveWins = (int)Math.round((double)ceWinsSum / consecutiveWinsList.size());
		} else {
			this.averageConsecutiveWins = 0;
		}
		
		int ceLossesSum = 0;
		for (ConsecutiveEntry ce : consecutiveLossesList) {
			if (ce.getCount() > this.maxConsecutiveLosses) {
				this.maxConsecutiveLosses = ce.getCount();
				this.maxConsecutiveLossesMoney = ce.getValue();
			}
			
			// Loss runs sum to negative values, so the smallest sum is the deepest losing run.
			if (ce.getValue().compareTo(this.maxConsecutiveLoss) < 0) {
				this.maxConsecutiveLoss = ce.getValue();
				this.maxConsecutiveLossCount = ce.getCount();
			}
			
			ceLossesSum += ce.getCount();
		}
		if (consecutiveLossesList.size() > 0) {
			this.averageConsecutiveLosses = (int)Math.round((double)ceLossesSum / consecutiveLossesList.size());
		} else {
			this.averageConsecutiveLosses = 0;
		}
		
		return true;
		
	}
	
	// Type of the opening order with the given strategy and order id, or null if none
	private Order.Type getOrderType(String strategyId, int orderId, List<Order> orders) {
		
		// Linear scan of the whole list for each close, and the first matching open wins.
		for (Order order : orders) {
			if (order.getStrategyId().equals(strategyId) && order.getOrderId() == orderId && order.isOpen()) {
				return order.getType();
			}
		}
		
		return null;
		
	}

	public Set<String> getSymbol() {
		return symbol;
	}

	public Set<String> getStrategyName() {
		return strategyName;
	}

	public BigDecimal getGrossProfit() {
		return grossProfit;
	}

	public BigDecimal getGrossLoss() {
		return grossLoss;
	}

	public BigDecimal getTotalNetProfit() {
		return totalNetProfit;
	}

	public double getProfitFactor() {
		return profitFactor;
	}

	public BigDecimal getExpectedPayoff() {
		return expectedPayoff;
	}

	public BigDecimal getAbsoluteDrawdown() {
		return absoluteDrawdown;
	}

	public BigDecimal getMaximalDrawdown() {
		return maximalDrawdown;
	}

	public BigDecimal getRelativeDrawdown() {
		return relativeDrawdown;
	}

	public double getMaximalDrawdownPerc() {
		return maximalDrawdownPerc;
	}

	public double getRelativeDrawdownPerc() {
		return relativeDrawdownPerc;
	}

	public int getTotalTrades() {
		return totalTrades;
	}

	public int getShortPositions() {
		return shortPositions;
	}

	public int getLongPositions() {
		return longPositions;
	}

	public int getProfitTrades() {
		return profitTrades;
	}

	public int getLossTrades() {
		return lossTrades;
	}

	public int getShortProfit() {
		return shortProfit;
	}

	public int getLongProfit() {
		return longProfit;
	}

	public double getShortPositionsWonPerc() {
		return shortPositionsWonPerc;
	}

	public double getLongPositionsWonPerc() {
		return longPositionsWonPerc;
	}

	public double getProfitTradesPerc() {
		return profitTradesPerc;
	}

	public double getLossTradesPerc() {
		return lossTradesPerc;
	}

	public BigDecimal getLargestProfitTrade() {
		return largestProfitTrade;
	}

	public BigDecimal getLargestLossTrade() {
		return largestLossTrade;
	}

	public BigDecimal getAverageProfitTrade() {
		return averageProfitTrade;
	}

	public BigDecimal getAverageLossTrade() {
		return averageLossTrade;
	}

	public int getMaxConsecutiveWins() {
		return maxConsecutiveWins;
	}

	public int getMaxConsecutiveLosses() {
		return maxConsecutiveLosses;
	}

	public BigDecimal getMaxConsecutiveWinsMoney() {
		return maxConsecutiveWinsMoney;
	}

	public BigDecimal getMaxConsecutiveLossesMoney() {
		return maxConsecutiveLossesMoney;
	}

	public BigDecimal getMaxConsecutiveProfit() {
		return maxConsecutiveProfit;
	}

	public BigDecimal getMaxConsecutiveLoss() {
		return maxConsecutiveLoss;
	}

	public int getMaxConsecutiveProfitCount() {
		return maxConsecutiveProfitCount;
	}

	public int getMaxConsecutiveLossCount() {
		return maxConsecutiveLossCount;
	}

	public int getAverageConsecutiveWins() {
		return averageConsecutiveWins;
	}

	public int getAverageConsecutiveLosses() {
		return averageConsecutiveLosses;
	}

	/**
	 * Returns the list that the next analize() call clears and refills in place.
	 */
	public List<BalanceEntry> getBalanceHistory() {
		return balanceHistory;
	}

	public List<BalanceEntry> getFullHistory() {
		return fullHistory;
	}
	
	
	
}
