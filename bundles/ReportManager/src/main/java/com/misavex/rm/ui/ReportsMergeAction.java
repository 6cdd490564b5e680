/*
 * Merges every checked report into a new `CompositReport`, which it computes and appends to
 * `ReportsList`. It then refreshes the reports view through its `setFocus`. Any exception is shown
 * in an error dialog.
 */
package com.misavex.rm.ui;

import com.misavex.rm.model.CompositReport;
import com.misavex.rm.model.Report;
import com.misavex.rm.model.ReportsList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;

public class ReportsMergeAction extends Action {
	
	private final IWorkbenchWindow window;
	private int instanceNum = 0;

	public ReportsMergeAction(IWorkbenchWindow window, String label) {
		this.window = window;
		setText(label);
		setId(ICommandIds.CMD_REPORTS_MERGE);
		setActionDefinitionId(ICommandIds.CMD_REPORTS_MERGE);
		setImageDescriptor(ImageDescriptor
				.createFromFile(getClass(), "/icons/edit-copy.png"));
	}

	public void run() {
		if (window != null) {
			try {
				int n = 0;
				CompositReport cr = new CompositReport();
 				for (Report report: ReportsList.getReports()) {
					if (report.isChecked()) {
						cr.addReport(report);
						n++;
					}
				}
 				// With only one report checked, n is 1, so nothing is computed or added.
 				if (n < 2) {
	    			MessageDialog.openWarning(window.getShell(), "Warning", "Select two or more reports.");
 					return;
 				}
 				cr.compute();
 				// The new composite starts unchecked, so the next merge does not include it unless
 				// the user ticks it.
 				cr.setChecked(false);
 				ReportsList.getReports().add(cr);
				for (IViewReference view : window.getActivePage().getViewReferences()) {
					if (view.getId().equals(ReportsListView.ID)) {
						IViewPart viewPart = view.getView(false);
						if (viewPart != null) {
							// `setFocus` on the reports view refreshes its rows and check marks,
							// so the new composite appears.
							viewPart.setFocus();
						}
					}
				}
			} catch (Exception e) {
				MessageDialog.openError(window.getShell(), "Error", "Error: "
						+ e.getMessage());
			} finally {
				instanceNum++;
			}
		}
	}
}
