/*
 * Bundles an order with a balance, a symbol and the ints i, strategy and id; each is set once in
 * the constructor and returned unchanged by its getter.
 */
package com.misavex.rm.model;

import java.math.BigDecimal;

public class OrderWrapper {

	private int i, strategy, id;
	private Order order;
	/**
	 * Held as given; nothing here derives it from the order.
	 */
	private BigDecimal balance;
	private String symbol;

	/** Instantiates OrderWrapper. */
	public OrderWrapper(final int i, final int strategy, Order order, BigDecimal balance, String symbol, int id) {
		this.i = i;
		this.strategy = strategy;
		this.order = order;
		this.balance = balance;
		this.symbol = symbol;
		this.id = id;
	}

	/**
	 * Returns i.
	 * 
	 * @return i.
	 */
	public int getI() {
		return i;
	}

	/**
	 * Returns id.
	 * 
	 * @return id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns strategy.
	 * 
	 * @return strategy.
	 */
	public int getStrategy() {
		return strategy;
	}

	/**
	 * Returns order.
	 * 
	 * @return order.
	 */
	public Order getOrder() {
		return order;
	}

	/**
	 * Returns balance.
	 * 
	 * @return balance.
	 */
	public BigDecimal getBalance() {
		return balance;
	}

	/**
	 * Returns symbol.
	 * 
	 * @return symbol.
	 */
	public String getSymbol() {
		return symbol;
	}
}
