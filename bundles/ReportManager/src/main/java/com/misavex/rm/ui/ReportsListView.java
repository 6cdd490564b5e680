/*
 * Lists the shared `ReportsList` reports in a checkbox table, with an icon chosen by report class.
 * Selecting a row makes that report the active one. Ticking a row sets the report's own checked
 * flag, which the merge action reads. The toolbar offers merge, save and delete. Because the model
 * lives outside the viewer, `setFocus` re-reads the list and copies each report's checked flag
 * back into the table.
 */
package com.misavex.rm.ui;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.Preferences;
import com.misavex.rm.model.CompositReport;
import com.misavex.rm.model.Report;
import com.misavex.rm.model.ReportsList;
import com.misavex.rm.model.SimpleReport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

public class ReportsListView extends ViewPart {
	public final static String ID = "reportmanager.views.ReportsListView";
	public final static String IMG_SIMPLE_REPORT = "/icons/text-x-generic.png";
	public final static String IMG_COMPOSIT_REPORT = "/icons/folder.png";

	private CheckboxTableViewer viewer;
	private Map<String,Image> images;
	private Action saveReportAction;
	private Action removeReportAction;

	@Override
	public String getPartName() {
		return "Reports";
	}
	
	@Override
	public String getTitle() {
		return "";
	}

	/**
	 * Ignores the viewer input and returns a fresh array from `ReportsList` on every call, so
	 * `refresh()` shows reports added or removed elsewhere.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object parent) {
			return ReportsList.getReports().toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}

	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		@Override
		public String getColumnText(Object obj, int index) {
			// Every column shows the same text, `LabelProvider.getText`, which is the element's
			// `toString()`.
			return getText(obj);
		}

		@Override
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		@Override
		public Image getImage(Object obj) {
			// Only `SimpleReport` and `CompositReport` get an icon, and any other element gets
			// none.
			if (obj instanceof SimpleReport) {
				return images.get(IMG_SIMPLE_REPORT);
			} else if (obj instanceof CompositReport) {
				return images.get(IMG_COMPOSIT_REPORT);
			} else {
				return null;
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {

		images = new HashMap<String,Image>();
		// The images are loaded from the classpath and keyed by their resource path. They are
		// released in `dispose`.
		images.put(IMG_SIMPLE_REPORT, new Image(parent.getDisplay(), new ImageData(this.getClass().getResourceAsStream(IMG_SIMPLE_REPORT))));
		images.put(IMG_COMPOSIT_REPORT, new Image(parent.getDisplay(), new ImageData(this.getClass().getResourceAsStream(IMG_COMPOSIT_REPORT))));
		viewer = new CheckboxTableViewer(new Table(parent, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL));
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// The view site is passed only as a non-null input to start loading content, and the
		// content provider never reads it.
		viewer.setInput(getViewSite());
		// The actions must exist before `contributeToActionBars`, because `fillLocalToolBar` adds
		// these fields to the toolbar.
		makeActions();
		hookSelectAction();
		hookCheckAction();
		contributeToActionBars();
		// Other parts can follow this table's selection through the site.
		getSite().setSelectionProvider(viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(new ReportsMergeAction(getSite().getWorkbenchWindow(),
				"Merge Reports"));
		manager.add(saveReportAction);
		manager.add(removeReportAction);
	}

	private void makeActions() {
		saveReportAction = new Action() {
			public void run() {
	            ISelection selection = viewer.getSelection();
	            if (selection.isEmpty()) {
	            	showMessage("Select report to save.");
	    			return;
	            } 
	            if (selection instanceof StructuredSelection) {
	                StructuredSelection ss = (StructuredSelection) selection;
	                // With several rows selected, only the first one is saved.
	                Report report = (Report) ss.getFirstElement();
	        		FileDialog fd = new FileDialog(getViewSite()
						.getWorkbenchWindow().getShell(), SWT.SAVE);
	        		fd.setText("Save");
	        		fd.setFilterPath(Activator.getDefault()
					.getPreferenceStore().getString(Preferences.PREF_WORKING_PATH));
	        		String[] filterExt = { "*.htm" };
	        		fd.setFilterExtensions(filterExt);
	        		String filepath = fd.open();
	            	if (filepath != null) {
	        			File file = new File(filepath);
	        			// An existing file is overwritten only after the user confirms, and
	        			// declining leaves it untouched.
	        			if (file.exists()) {
	        				boolean overwrite = MessageDialog.openQuestion(
	        						viewer.getControl().getShell(),
	        						"Confirm File Overwrite",
	        						"Overwrite file " + filepath + "?");
	        				if (!overwrite)
	        					return;
	        			}
	        			// The report is given the chosen directory and file name separately, taken
	        			// from the dialog after it closed.
	        			report.save(fd.getFilterPath(), fd.getFileName());
	            	}
	            }			
			}
		};
		saveReportAction.setText("Save Selected Report");
		saveReportAction.setImageDescriptor(ImageDescriptor
					.createFromFile(getClass(), "/icons/media-floppy.png"));

		removeReportAction = new Action() {
			public void run() {
	            ISelection selection = viewer.getSelection();
	            if (selection.isEmpty()) {
	            	showMessage("Select report to delete.");
	    			return;
	            } 
	            if (selection instanceof StructuredSelection) {
	                StructuredSelection ss = (StructuredSelection) selection;
	                // Only the first selected report is removed from the shared list. `refresh`
	                // then rebuilds the rows from that list.
	                Report report = (Report) ss.getFirstElement();
	    			ReportsList.getReports().remove(report);
	    			viewer.refresh();
	            }
			}
		};
		removeReportAction.setText("Delete Selected Report");
		removeReportAction.setImageDescriptor(ImageDescriptor
					.createFromFile(getClass(), "/icons/user-trash.png"));

	}

	private void hookSelectAction() {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection is ignored, so the previously active report stays active.
				if (event.getSelection().isEmpty()) {
					return;
				} 
				if (event.getSelection() instanceof StructuredSelection) {
					StructuredSelection ss = (StructuredSelection) event.getSelection();
					Report report = (Report) ss.getFirstElement();
					ReportsList.setActiveReport(report);
				}				
			}
		});
	}
	
	private void hookCheckAction() {
		viewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Report report = (Report) event.getElement();
				// The check state is kept on the report itself, and the viewer does not hold it.
				report.setChecked(event.getChecked());				
			}
		});
	}
	
	private void showMessage(String message) {
		MessageDialog.openInformation(viewer.getControl().getShell(),
				"Information", message);
	}

	@Override
	public void setFocus() {
		viewer.refresh();
		// After a refresh, new rows such as a merged report need their check marks set from each
		// report's flag.
		for (Report report: ReportsList.getReports()) {
			viewer.setChecked(report, report.isChecked());
		}
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Only the images this view created are disposed. The shared reports are left alone.
		for (Image image : images.values()) {
			image.dispose();
		}
	}

}
