/*
 * Builds the initial window layout with the editor area hidden. The reports list is a standalone
 * view on the left quarter, the chart sits in a top folder, and the orders and details views share
 * a bottom folder. Each folder's "*:*" placeholder accepts any other view, and all four views are
 * made non-closeable.
 */
package com.misavex.rm.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Custom perspective.
 * 
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {		
		String editorArea = layout.getEditorArea();		
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView(ReportsListView.ID, true, IPageLayout.LEFT, 0.25f, editorArea);
		IFolderLayout folderUpper = layout.createFolder("upper", IPageLayout.TOP, 0.618f, editorArea);
		folderUpper.addPlaceholder("*:*");
		folderUpper.addView(ChartView.ID);		
		IFolderLayout folderLower = layout.createFolder("lower", IPageLayout.BOTTOM, 0.382f, editorArea);
		folderLower.addPlaceholder("*:*");
		folderLower.addView(ReportOrdersView.ID);
		folderLower.addView(ReportDetailsView.ID);
		layout.getViewLayout(ReportsListView.ID).setCloseable(false);
		layout.getViewLayout(ReportDetailsView.ID).setCloseable(false);
		layout.getViewLayout(ReportOrdersView.ID).setCloseable(false);
		layout.getViewLayout(ChartView.ID).setCloseable(false);
	}
}
