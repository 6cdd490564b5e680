package com.misavex.rm.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Helper class for the dates of reports, written as yyyy.MM.dd HH:mm. */
public class DateUtil {

	/** The form of the reports' time column. */
	private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm";

	/** Instantiates DateUtil. */
	private DateUtil() {
	}

	/**
	 * Returns the time zone that dates are parsed, written and charted in.
	 * 
	 * @return the time zone.
	 */
	public static TimeZone getTZ() {
		return TimeZone.getDefault();
	}

	/**
	 * Parses a report's date.
	 * 
	 * @param date
	 *            the date as yyyy.MM.dd HH:mm.
	 * @return the date.
	 */
	public static Date parseDate(String date) {
		try {
			return createFormat().parse(date.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Wrong date: " + date, e);
		}
	}

	/**
	 * Writes a date as the reports do.
	 * 
	 * @param date
	 *            the date.
	 * @return the date as yyyy.MM.dd HH:mm.
	 */
	public static String formatDate(Date date) {
		return createFormat().format(date);
	}

	private static SimpleDateFormat createFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setTimeZone(getTZ());
		return format;
	}
}
