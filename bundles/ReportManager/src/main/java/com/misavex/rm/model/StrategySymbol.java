package com.misavex.rm.model;

/**
 * A strategy's number in a statement and its symbol.
 * 
 */
public class StrategySymbol {

	private int number;
	private String symbol;

	public StrategySymbol(int number, String symbol) {
		this.number = number;
		this.symbol = symbol;
	}

	public int getNumber() {
		return number;
	}

	public String getSymbol() {
		return symbol;
	}
}
