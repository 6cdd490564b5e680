/*
 * Holds one trade record: strategy id, order id, timestamp, lots, price, profit and a Type, all
 * fixed at construction. compareTo orders records by time. isOpen separates BUY and SELL from the
 * four other types. Type keeps a lowercase display name for each constant.
 */
package com.misavex.rm.model;

import java.math.BigDecimal;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Class that describing order by strategy.
 * 
 */
public class Order implements Comparable<Order> {

	/** The enum Type of order. */
	public enum Type {
		/** Enum names, premade values. */
		BUY("buy"), SELL("sell"), SL("s/l"), TP("t/p"), CLOSE("close"), CLOSE_AT_STOP("close at stop");

		/** Order type name. */
		private String name;

		/**
		 * toString returns this name, so CLOSE_AT_STOP prints as "close at stop"; no lookup from a
		 * name back to a constant exists here.
		 */
		Type(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Strategy of order. */
	private String strategyId;

	/** Order ID. */
	private int orderId;

	/** Order's timestamp. */
	private long time;

	/** Lots of trade. */
	private double lots;

	/** Price of trade. */
	private double price;

	/** Profit. */
	private BigDecimal profit = null;

	/** Type of order. */
	private Type type;

	/** Instantiates a new order. */
	public Order(final String strategyId, final int orderId, final long time, final double lots, final double price, final BigDecimal profit,
			final Type type) {
		this.strategyId = strategyId;
		this.orderId = orderId;
		this.time = time;
		this.lots = lots;
		this.price = price;
		// Profit is stored as passed and may be null; getProfit returns that same reference.
		this.profit = profit;
		this.type = type;
	}

	/**
	 * Returns lots.
	 * 
	 * @return lots.
	 */
	public double getLots() {
		return lots;
	}

	/**
	 * Returns order ID.
	 * 
	 * @return order ID.
	 */
	public int getOrderId() {
		return orderId;
	}

	/**
	 * Returns price.
	 * 
	 * @return price.
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * Returns prifit.
	 * 
	 * @return profit.
	 */
	public BigDecimal getProfit() {
		return profit;
	}

	/**
	 * Returns strategy.
	 * 
	 * @return strategy.
	 */
	public String getStrategyId() {
		return strategyId;
	}

	/**
	 * Returns order's time.
	 * 
	 * @return order's time.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Returns order type.
	 * 
	 * @return order type.
	 */
	public Type getType() {
		return type;
	}

	@Override
	public int compareTo(Order o) {
		// Times are widened to double and compared, giving ascending time order; two orders with
		// the same time compare as 0 whatever their ids.
		return Double.compare(time, o.time);
	}

	/**
	 * Returns is position open.
	 * 
	 * @return is position open.
	 */
	public boolean isOpen() {
		// Only BUY and SELL count as open. Type must be non-null here, because equals is called on
		// it.
		if ((type.equals(Type.BUY)) || (type.equals(Type.SELL))) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		// SIMPLE_STYLE prints only the values, comma-separated, with no class or field names.
		return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE).append("orderId", orderId).append("strategyId", strategyId)
				.append("time", time).append("lots", lots).append("price", price).append("profit", profit).append("type", type)
				.toString();
	}
}
