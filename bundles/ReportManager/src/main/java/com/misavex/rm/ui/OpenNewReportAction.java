/*
 * Workbench action that lets the user pick one or more HTML files, starting in the saved working
 * path. It adds each file as a SimpleReport to the shared ReportsList and then focuses the reports
 * list view.
 */
package com.misavex.rm.ui;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.Preferences;
import com.misavex.rm.model.ReportsList;
import com.misavex.rm.model.SimpleReport;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens new report to ReportsListView.
 * 
 */
public class OpenNewReportAction extends Action {

	private final IWorkbenchWindow window;

	public OpenNewReportAction(IWorkbenchWindow window, String label) {
		this.window = window;
		setText(label);
		setId(ICommandIds.CMD_REPORT_OPEN_NEW);
		setActionDefinitionId(ICommandIds.CMD_REPORT_OPEN_NEW);
		// The leading slash makes the icon path absolute, resolved through this class's resource
		// lookup.
		setImageDescriptor(ImageDescriptor.createFromFile(getClass(), "/icons/document-open.png"));
	}

	public void run() {
		FileDialog fd = new FileDialog(window.getShell(), SWT.MULTI);
		fd.setText("Open");
		fd.setFilterPath(Activator.getDefault().getPreferenceStore().getString(Preferences.PREF_WORKING_PATH));
		String[] filterExt = { "*.htm*" };
		String[] filterNames = { "HTML files" };
		fd.setFilterExtensions(filterExt);
		fd.setFilterNames(filterNames);
		String selected = fd.open();
		// open() returns null when the dialog is cancelled, which leaves the list unchanged.
		if (selected != null) {
			for (IViewReference view : window.getActivePage().getViewReferences()) {
				if (view.getId().equals(ReportsListView.ID)) {
					// getView(false) does not create a view that has not been created yet; in that
					// case no file is added.
					IViewPart viewPart = view.getView(false);
					if (viewPart != null) {
						String[] files = fd.getFileNames();
						for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
							// getFilterPath() holds the chosen directory and getFileNames() gives
							// names relative to it, so selecting a.htm and b.html adds two
							// reports.
							ReportsList.getReports().add(new SimpleReport(fd.getFilterPath(), files[fileIndex]));
						}
						viewPart.setFocus();
					}
				}
			}
		}
	}
}
