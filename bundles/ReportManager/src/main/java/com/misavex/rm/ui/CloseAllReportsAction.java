/*
 * Menu action that empties the shared ReportsList and then gives focus to the reports list view if
 * it is open.
 */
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
		setId(ICommandIds.CMD_REPORTS_CLOSE_ALL);
		setActionDefinitionId(ICommandIds.CMD_REPORTS_CLOSE_ALL);
		setImageDescriptor(ImageDescriptor.createFromFile(getClass(), "/icons/edit-delete.png"));
	}
	
	public void run() {		
		// The static list is cleared before any view is touched.
		ReportsList.getReports().clear();
		for (IViewReference v : window.getActivePage().getViewReferences()) {
			if (v.getId().equals(ReportsListView.ID)) {				
				// false means a view that has not been created yet is not restored; null comes
				// back and it is skipped.
				IViewPart viewPart = v.getView(false);
				if (viewPart != null) {
					viewPart.setFocus();
				}
			}
		}
	}
}
