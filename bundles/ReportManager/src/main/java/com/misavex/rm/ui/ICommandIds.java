/*
 * Command and action identifiers shared by the UI; OpenNewReportAction uses CMD_REPORT_OPEN_NEW as
 * both its id and its definition id.
 */
package com.misavex.rm.ui;

/**
 * Declaration of command IDs.
 * 
 */
public interface ICommandIds {
	public static final String CMD_REPORT_OPEN_NEW = "ReportManager.reportOpenNew";
	public static final String CMD_REPORTS_MERGE = "ReportManager.reportsMerge";
	public static final String CMD_REPORTS_CLOSE_ALL = "ReportManager.reportsRemoveAll";
}
