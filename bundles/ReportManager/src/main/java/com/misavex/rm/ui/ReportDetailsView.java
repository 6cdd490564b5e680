/*
 * Shows the summary figures of one report as a two-column tree of name and value rows. The report
 * comes from a selection in the Reports list or, when any part is activated, from ReportsList's
 * active report. Either way showReport recomputes it, swaps in its property list and refreshes the
 * viewer, whose content provider reads that field.
 */
package com.misavex.rm.ui;

import com.misavex.rm.model.Report;
import com.misavex.rm.model.ReportProperty;
import com.misavex.rm.model.ReportsList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * Details view: the summary figures of the selected report.
 * 
 */
public class ReportDetailsView extends ViewPart {
	public static final String ID = "reportmanager.views.ReportDetailsView";

	private TreeViewer viewer;

	/**
	 * Properties of the shown report.
	 */
	private List<ReportProperty> properties = new ArrayList<ReportProperty>();

	/**
	 * Selection listener for the reports list.
	 */
	private ISelectionListener selectionListener = new ISelectionListener() {
		public void selectionChanged(IWorkbenchPart sourcepart, ISelection selection) {
			// Only an exact ReportsListView source counts; selections from other parts, subclasses
			// included, are ignored.
			if (sourcepart.getClass().equals(ReportsListView.class)) {
				// An empty selection clears the tree; a selection that is not structured changes
				// nothing.
				if (selection.isEmpty()) {
					showReport(null);
				} else if (selection instanceof StructuredSelection) {
					// With several reports selected only the first is shown.
					showReport((Report) ((StructuredSelection) selection).getFirstElement());
				}
			}
		}
	};

	/**
	 * partListener for active reports
	 */
	private IPartListener2 partListener = new IPartListener2() {
		// Fires on the activation of any part in the window, so the active report is recomputed
		// and redrawn each time; with no active report the tree is left as it is.
		public void partActivated(IWorkbenchPartReference partRef) {
			if (ReportsList.getActiveReport() != null) {
				showReport(ReportsList.getActiveReport());
			}
		}
	};

	class ViewContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object parentElement) {
			return ((ReportProperty) parentElement).getChildren();
		}

		public Object getParent(Object element) {
			return ((ReportProperty) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return ((ReportProperty) element).hasChildren();
		}

		/**
		 * The viewer's input is ignored; the rows are whatever list showReport last stored.
		 */
		public Object[] getElements(Object inputElement) {
			return properties.toArray();
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			ReportProperty property = (ReportProperty) obj;
			// Column 0 shows the name, and every other index shows the value.
			return index == 0 ? property.getName() : property.getValue();
		}

		public Image getColumnImage(Object obj, int index) {
			return null;
		}
	}

	public String getPartName() {
		return "Details";
	}

	public String getTitle() {
		return "";
	}

	public void createPartControl(Composite parent) {
		Tree tree = new Tree(parent, SWT.FULL_SELECTION);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		String[] columnName = { "Name", "Value" };
		int[] columnWidth = { 280, 160 };
		// columnName and columnWidth are read in step, so both must keep the same length.
		for (int i = 0; i < columnWidth.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText(columnName[i]);
			column.setWidth(columnWidth[i]);
		}

		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// Any non-null input works here, since getElements does not look at it.
		viewer.setInput(getViewSite());

		// Both listeners are removed again in dispose.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(selectionListener);
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
	}

	/**
	 * Shows the properties of the given report, or none.
	 * @param report the report, or null
	 */
	private void showReport(Report report) {
		// The empty list is put in place first so a null report leaves no rows.
		properties = new ArrayList<ReportProperty>();
		if (report != null) {
			// compute runs before the properties are read, each time a report is shown.
			report.compute();
			properties = report.getPropertiesList().getProperties();
		}
		viewer.refresh();
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
	}
}
