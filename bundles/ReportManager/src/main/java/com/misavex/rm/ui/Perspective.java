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
		layout.addStandaloneView("reportmanager.views.ReportsListView", true, IPageLayout.LEFT, (float)0.25, editorArea);
		IFolderLayout folderUpper = layout.createFolder("upper", IPageLayout.TOP, (float)0.618, editorArea);
		folderUpper.addPlaceholder("*:*");
		folderUpper.addView("reportmanager.views.ChartView");		
		IFolderLayout folderLower = layout.createFolder("lower", IPageLayout.BOTTOM, (float)0.382, editorArea);
		folderLower.addPlaceholder("*:*");
		folderLower.addView(ReportOrdersView.ID);
		folderLower.addView("reportmanager.views.ReportDetailsView");
		layout.getViewLayout("reportmanager.views.ReportsListView").setCloseable(false);
		layout.getViewLayout("reportmanager.views.ReportDetailsView").setCloseable(false);
		layout.getViewLayout(ReportOrdersView.ID).setCloseable(false);
		layout.getViewLayout("reportmanager.views.ChartView").setCloseable(false);
	}
}
