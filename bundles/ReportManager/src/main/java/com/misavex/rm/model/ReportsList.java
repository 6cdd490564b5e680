/*
 * Holds the open reports and the active report in static fields shared by every view and action;
 * the tests clear both before each test.
 */
package com.misavex.rm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The open reports.
 * 
 */
public class ReportsList {

	private static List<Report> reports = new ArrayList<Report>();

	private static Report activeReport = null;

	private ReportsList() {
	}

	public static List<Report> getReports() {
		return reports;
	}

	public static Report getActiveReport() {
		return activeReport;
	}

	public static void setActiveReport(Report report) {
		activeReport = report;
	}
}
