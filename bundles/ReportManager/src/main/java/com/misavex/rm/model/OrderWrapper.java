/*
 * Bundles an order with a balance, a symbol and the ints number, strategy and id; each is set once
 * in the constructor and returned unchanged by its getter.
 */
package com.misavex.rm.model;

import java.math.BigDecimal;

public class OrderWrapper {

	private int number, strategy, id;
	private Order order;
	/**
	 * Held as given; nothing here derives it from the order.
	 */
	private BigDecimal balance;
	private String symbol;

	/** Instantiates OrderWrapper. */
	public OrderWrapper(final int number, final int strategy, Order order, BigDecimal balance, String symbol, int id) {
		this.number = number;
		this.strategy = strategy;
		this.order = order;
		this.balance = balance;
		this.symbol = symbol;
		this.id = id;
	}

	/**
	 * Returns the row number.
	 * 
	 * @return the row number.
	 */
	public int getNumber() {
		return number;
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
