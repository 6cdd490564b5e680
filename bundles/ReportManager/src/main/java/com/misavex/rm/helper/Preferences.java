/*
 * Holds the fixed settings of the report tool: version, template resource paths, preference-store
 * keys, and defaults and minimums for image and font sizes. Two enums cover chart type and deposit
 * mode. Each enum value carries a display name, which toString returns, and a number. DepositMode
 * numbers are what CompositReport compares against the int stored under PREF_DEPOSIT_MODE. Every
 * field is a constant, and the private constructor prevents instances.
 */
package com.misavex.rm.helper;

/** Helper class for constant preferences of report. */
public class Preferences {

	/** Programm version. */
	public static final String VERSION = "1.2.0";

	/** The main template file name to generate report. */
	public static final String REPORT_MAIN_TEMPLATE_FILE = "/templates/main-template.html";

	/** The summary template file name to generate report. */
	public static final String REPORT_SUMMARY_TEMPLATE_FILE = "/templates/summary-template.html";

	/** Preference key for deposit mode. */
	public static final String PREF_DEPOSIT_MODE = "Preferences.InitialDepositMode";

	/** Preference key for deposit value. */
	public static final String PREF_DEPOSIT_VALUE = "Preferences.InitialDepositValue";

	/** Preference key for working path. */
	public static final String PREF_WORKING_PATH = "Preferences.InitialWorkingPath";

	/** Preference key for image width. */
	public static final String PREF_IMAGE_WIDTH = "Preferences.InitialImageWidth";

	/** Preference key for image height. */
	public static final String PREF_IMAGE_HEIGHT = "Preferences.InitialImageHeight";

	/** Preference key for font size. */
	public static final String PREF_FONT_SIZE = "Preferences.InitialFontSize";

	/** Preference key for chart type. */
	public static final String PREF_CHART_TYPE = "Preferences.ChartType";

	/** The Enum ChartType. */
	public enum ChartType {

		/**
		 * Numbers must stay unique, because getNumber is how an element is identified.
		 */
		TRADES("By trades", 0), DATES("By dates", 1);

		/** Mode's name. */
		private String name;
		/** The unique number of type. */
		private int number;

		ChartType(String name, int number) {
			this.name = name;
			this.number = number;
		}

		/**
		 * String conversion yields the display label, such as "By dates", not the constant name.
		 */
		@Override
		public String toString() {
			return name;
		}

		/**
		 * Getter for number. Using to identify element.
		 * 
		 * @return number
		 */
		public int getNumber() {
			return number;
		}

		/**
		 * Returns chart type by number.
		 * 
		 * @return chart type, or null if none has this number
		 */
		public ChartType get(int number) {

			for (ChartType chartType : ChartType.values()) {
				if (chartType.getNumber() == number) {
					return chartType;
				}
			}

			return null;
		}
	}

	/** The Enum DepositMode. */
	public enum DepositMode {

		/** Enum names, premade values. */
		AVERAGE("Average", 0), SUM("Sum", 1), HIGHEST("Highest", 2), LOWEST("Lowest", 3), CUSTOM("Custom", 4);

		/** Mode's name. */
		private String name;
		/** The unique number of type. */
		private int number;

		DepositMode(String name, int number) {
			this.name = name;
			this.number = number;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Getter for number. Using to identify element.
		 * 
		 * @return number
		 */
		public int getNumber() {
			return number;
		}

		/**
		 * Returns deposit mode by number.
		 * 
		 * @return deposit mode, or null if none has this number
		 */
		public DepositMode get(int number) {

			// This is a linear search over the five values; a number with no match, such as 5,
			// gives null. Because get is an instance method, it must be called on some DepositMode
			// value.
			for (DepositMode depositMode : DepositMode.values()) {
				if (depositMode.getNumber() == number) {
					return depositMode;
				}
			}

			return null;
		}
	}

	/** Instantiates Preferences. */
	private Preferences() {
	}

	/** Initial deposit mode. */
	public static final DepositMode INITIAL_DEPOSIT_MODE = DepositMode.AVERAGE;

	/** Initial working path. */
	public static final String INITIAL_WORKING_PATH = "C:\\";

	/** Initial preferences for image. */
	public static final int INITIAL_IMAGE_WIDTH = 820, MINIMAL_IMAGE_WIDTH = 400;
	/**
	 * Each pair is a default and a lower bound: width 820 over 400, height 200 over 100, font size
	 * 8 over 6.
	 */
	public static final int INITIAL_IMAGE_HEIGHT = 200, MINIMAL_IMAGE_HEIGHT = 100;
	public static final int INITIAL_FONT_SIZE = 8, MINIMAL_FONT_SIZE = 6;

	/** Initial chart type. */
	public static final ChartType INITIAL_CHART_TYPE = ChartType.TRADES;

}
