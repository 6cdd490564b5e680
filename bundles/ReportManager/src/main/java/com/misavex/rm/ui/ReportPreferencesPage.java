/*
 * Shows and edits the report plugin's settings: a working directory, image width and height, font
 * size and a chart type. Each value is read from the plugin preference store, whose defaults the
 * constructor registers. Each text field is checked when it loses focus and is replaced by a
 * minimum or initial value if it is invalid. The chart type is stored as soon as it is picked, and
 * an open chart view is reopened. `performOk` first forces those focus checks and then writes
 * every field to the store.
 */
package com.misavex.rm.ui;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.Preferences;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class ReportPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	private Text imageWidth;
	private Text imageHeight;
	private Text workingPath;
	private Text fontSize;
	private Combo chartType;
	
	private IWorkbench workbench;

	public ReportPreferencesPage() {
		// The defaults are registered before `createContents` reads the store, so a key with no
		// stored value gives the initial value, not an empty string or zero.
		Activator.getDefault().getPreferenceStore().setDefault(Preferences.PREF_WORKING_PATH, Preferences.INITIAL_WORKING_PATH);
		Activator.getDefault().getPreferenceStore().setDefault(Preferences.PREF_IMAGE_WIDTH, Preferences.INITIAL_IMAGE_WIDTH);
		Activator.getDefault().getPreferenceStore().setDefault(Preferences.PREF_IMAGE_HEIGHT, Preferences.INITIAL_IMAGE_HEIGHT);
		Activator.getDefault().getPreferenceStore().setDefault(Preferences.PREF_FONT_SIZE, Preferences.INITIAL_FONT_SIZE);
		// The chart type is stored as a number, and that number also serves as the combo index.
		// `ChartType.values()` order must therefore match `getNumber()`.
		Activator.getDefault().getPreferenceStore().setDefault(Preferences.PREF_CHART_TYPE, Preferences.INITIAL_CHART_TYPE.getNumber());
	}

	public void init(IWorkbench workbench) {
		this.workbench = workbench;
	}
	
	@Override
	protected Control createContents(final Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		// The same layout object is set on both `content` and `internal`. Both get two columns
		// with no margins: `internal` puts the path field beside its Browse button.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		content.setLayout(gridLayout);

		Label label = new Label(content, SWT.NONE);
		label.setText("Select working path");
		label.setLayoutData(new GridData(120,
				SWT.DEFAULT));

		Composite internal = new Composite(content, SWT.NONE);
		internal.setLayout(gridLayout);

		workingPath = new Text(internal, SWT.BORDER);
		workingPath.setLayoutData(new GridData(200,
				SWT.DEFAULT));

		workingPath.setText(Activator.getDefault().getPreferenceStore()
				.getString(Preferences.PREF_WORKING_PATH));

		workingPath.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				File file = new File(workingPath.getText());
				// the working path must be an existing directory
				if (!file.exists() || !file.isDirectory()) {
					MessageDialog.openError(parent.getShell(), "Error",
							"Wrong value of working path.");
					workingPath.setText(Preferences.INITIAL_WORKING_PATH);
				}
			}
		});

		Button browseButton = new Button(internal, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.setLayoutData(new GridData(80,
				SWT.DEFAULT));

		browseButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				DirectoryDialog dd = new DirectoryDialog(parent.getShell());
				// The dialog starts at the stored path, not at the text currently in the field.
				dd.setFilterPath(Activator.getDefault().getPreferenceStore()
						.getString(Preferences.PREF_WORKING_PATH));
				dd.setText("Select directory");
				// `open` returns null when the dialog is cancelled, and the field is then left
				// unchanged.
				String selected = dd.open();
				if (selected != null)
					workingPath.setText(selected);
			}
		});
		
		label = new Label(content, SWT.NONE);
		label.setText("Image width");
		label.setLayoutData(new GridData(120,
				SWT.DEFAULT));

		imageWidth = new Text(content, SWT.BORDER);
		imageWidth.setLayoutData(new GridData(200,
				SWT.DEFAULT));

		imageWidth.setText(Activator.getDefault().getPreferenceStore()
				.getString(Preferences.PREF_IMAGE_WIDTH));

		imageWidth.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Text that is not an int, such as "12px" or an empty field, falls back to
					// `INITIAL_IMAGE_WIDTH`. An int below `MINIMAL_IMAGE_WIDTH` is raised to that
					// minimum.
					int width = Integer.parseInt(imageWidth.getText());
					if (width < Preferences.MINIMAL_IMAGE_WIDTH) {
						MessageDialog.openError(parent.getShell(), "Error",
								"Value of image width is too small.");
						imageWidth.setText(Integer
								.toString(Preferences.MINIMAL_IMAGE_WIDTH));
					}
				} catch (NumberFormatException ex) {
					MessageDialog.openError(parent.getShell(), "Error",
							"Wrong value of image width.");
					imageWidth.setText(Integer.toString(Preferences.INITIAL_IMAGE_WIDTH));
				}
			}
		});
		
		label = new Label(content, SWT.NONE);
		label.setText("Image height");
		label.setLayoutData(new GridData(120,
				SWT.DEFAULT));

		imageHeight = new Text(content, SWT.BORDER);
		imageHeight.setLayoutData(new GridData(200,
				SWT.DEFAULT));

		imageHeight.setText(Activator.getDefault().getPreferenceStore()
				.getString(Preferences.PREF_IMAGE_HEIGHT));

		imageHeight.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Same rule as width: text that can't be parsed gives `INITIAL_IMAGE_HEIGHT`,
					// and a value that is too small gives `MINIMAL_IMAGE_HEIGHT`.
					int height = Integer.parseInt(imageHeight.getText());
					if (height < Preferences.MINIMAL_IMAGE_HEIGHT) {
						MessageDialog.openError(parent.getShell(), "Error",
								"Value of image height is too small.");
						imageHeight.setText(Integer
								.toString(Preferences.MINIMAL_IMAGE_HEIGHT));
					}
				} catch (NumberFormatException ex) {
					MessageDialog.openError(parent.getShell(), "Error",
							"Wrong value of image height.");
					imageHeight.setText(Integer
							.toString(Preferences.INITIAL_IMAGE_HEIGHT));
				}
			}
		});
		
		label = new Label(content, SWT.NONE);
		label.setText("Font size");
		label.setLayoutData(new GridData(120,
				SWT.DEFAULT));

		fontSize = new Text(content, SWT.BORDER);
		fontSize.setLayoutData(new GridData(200,
				SWT.DEFAULT));

		fontSize.setText(Activator.getDefault().getPreferenceStore()
				.getString(Preferences.PREF_FONT_SIZE));

		fontSize.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Same rule again: text that can't be parsed gives `INITIAL_FONT_SIZE`, and a
					// value that is too small gives `MINIMAL_FONT_SIZE`.
					int size = Integer.parseInt(fontSize.getText());
					if (size < Preferences.MINIMAL_FONT_SIZE) {
						MessageDialog.openError(parent.getShell(), "Error",
								"Value of font size is too small.");
						fontSize.setText(Integer
								.toString(Preferences.MINIMAL_FONT_SIZE));
					}
				} catch (NumberFormatException ex) {
					MessageDialog.openError(parent.getShell(), "Error",
							"Wrong value of font size.");
					fontSize.setText(Integer
							.toString(Preferences.INITIAL_FONT_SIZE));
				}
			}
		});
		
		label = new Label(content, SWT.NONE);
		label.setText("Chart type");
		label.setLayoutData(new GridData(120,
				SWT.DEFAULT));
		
		chartType = new Combo(content, SWT.READ_ONLY);
		chartType.setLayoutData(new GridData(200, SWT.DEFAULT));
		// The items are added in `values()` order, so item i is the type whose number is i.
		for (Preferences.ChartType type: Preferences.ChartType.values()) {
			chartType.add(type.toString());
		}
		chartType.select(Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_CHART_TYPE));
		
		// The window and page are taken once, when the page is built. `init` must have run first,
		// or `workbench` is null here.
		final IWorkbenchWindow window = this.workbench.getWorkbenchWindows()[0];
		final IWorkbenchPage page = window.getActivePage();
		
		chartType.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new type is written the moment it is picked, not deferred to `performOk`.
				Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_CHART_TYPE, chartType.getSelectionIndex());
				// reopen the chart view so it is drawn with the new chart type
				for (IViewReference view : window.getActivePage().getViewReferences()) {
					if (view.getId().equals(ChartView.ID)) {
						// `getView(false)` returns null for a view reference that was never
						// created, so only a chart view that already exists is hidden and shown
						// again.
						IViewPart viewPart = view.getView(false);
						if (viewPart != null) {
							// The view is hidden through the page captured at build time. It is
							// reopened with secondary id "0" on the page that is active when the
							// selection changes.
							page.hideView(viewPart);
							try {
								window.getActivePage().showView(ChartView.ID, Integer.toString(0), IWorkbenchPage.VIEW_ACTIVATE);
							} catch (PartInitException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}
		});

		return content;
	}

	@Override
	public boolean performOk() {
		// Enter confirms the dialog while a field still has focus: leave it, and check each field as leaving it would
		chartType.setFocus();
		// Each `FocusOut` runs that field's `focusLost` check. Afterwards the field holds an int
		// string, so the `parseInt` calls below cannot throw.
		imageWidth.notifyListeners(SWT.FocusOut, new Event());
		imageHeight.notifyListeners(SWT.FocusOut, new Event());
		fontSize.notifyListeners(SWT.FocusOut, new Event());
		// The working path is saved as typed. The call to `setFocus` above is what takes it
		// through its own focus check.
		Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_WORKING_PATH, workingPath.getText());
		Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_IMAGE_WIDTH, Integer.parseInt(imageWidth.getText()));
		Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_IMAGE_HEIGHT, Integer.parseInt(imageHeight.getText()));
		Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_FONT_SIZE, Integer.parseInt(fontSize.getText()));
		Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_CHART_TYPE, chartType.getSelectionIndex());
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Only the widgets are reset here, and the store changes on OK. Calling `select()` from
		// code does not fire the combo's selection listener, so the stored chart type also waits
		// for OK.
		workingPath.setText(Preferences.INITIAL_WORKING_PATH);
		imageWidth.setText(Integer.toString(Preferences.INITIAL_IMAGE_WIDTH));
		imageHeight.setText(Integer.toString(Preferences.INITIAL_IMAGE_HEIGHT));
		fontSize.setText(Integer.toString(Preferences.INITIAL_FONT_SIZE));
		chartType.select(Preferences.INITIAL_CHART_TYPE.getNumber());
		super.performDefaults();
	}	
	
}
