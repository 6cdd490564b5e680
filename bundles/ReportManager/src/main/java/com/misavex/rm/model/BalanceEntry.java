/*
 * Holds one point of a balance series: a timestamp, a value, the order type that produced it and
 * an opened count. All four are set once in the constructor and never changed. isNew tells whether
 * the entry came from a buy or a sell.
 */
package com.misavex.rm.model;

/**
 * Class that describing balance entry.
 * 
 */
public class BalanceEntry {

	/** Banalce entry time. */
	private long time;
	/** Banalce entry value. */
	private double value;
	/** Order type of balance entry. */
	private Order.Type orderType;
	/**
	 * Stored and returned as given; apart from toString, nothing here reads it.
	 */
	private int opened;

	/** Instantiates a new balance entry. */
	public BalanceEntry(long time, double value, Order.Type orderType, int opened) {
		this.time = time;
		this.value = value;
		this.orderType = orderType;
		this.opened = opened;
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
	 * Returns balanca entity's value.
	 * 
	 * @return balanca entity's value.
	 */
	public double getValue() {
		return value;
	}

	/**
	 * Returns order type.
	 * 
	 * @return order type.
	 */
	public Order.Type getOrderType() {
		return orderType;
	}

	public int getOpened() {
		return opened;
	}

	/**
	 * Returns is it position.
	 * 
	 * @return is it position.
	 */
	public boolean isNew() {
		// Only BUY and SELL give true; the four other types and a null type give false, since the
		// check compares references.
		if (orderType == Order.Type.BUY || orderType == Order.Type.SELL) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder("BalanceEntry [opened=").append(opened).append(", orderType=").append(orderType)
				.append(", time=").append(time).append(", value=").append(value).append("]").toString();
	}
}
