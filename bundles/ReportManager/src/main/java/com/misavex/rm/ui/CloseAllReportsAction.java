package com.misavex.rm.ui;

import com.misavex.rm.model.ReportsList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;

public class CloseAllReportsAction extends Action {
	private final IWorkbenchWindow window;

	public CloseAllReportsAction(IWorkbenchWindow window, String label) {
		this.window = window;
		setText(label);
		setId("ReportManager.reportsRemoveAll");
		setActionDefinitionId("ReportManager.reportsRemoveAll");
		setImageDescriptor(ImageDescriptor.createFromFile(getClass(), "/icons/edit-delete.png"));
	}
	
	public void run() {		
		ReportsList.getReports().clear();
		IViewReference[] tmp = window.getActivePage().getViewReferences();
		for (IViewReference v : tmp) {
			if (v.getId().equals("reportmanager.views.ReportsListView")) {				
				IViewPart viewPart = v.getView(false);
				if (viewPart != null) {
					ReportsListView reportsView = (ReportsListView) viewPart;
					reportsView.setFocus();
				}
			}
		}
	}
}
