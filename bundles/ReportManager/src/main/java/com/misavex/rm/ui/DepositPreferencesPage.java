/*
 * Preference page for the initial deposit, with a read-only combo that picks a deposit mode and a
 * text field that holds a custom amount. The text field is enabled only while the CUSTOM mode is
 * selected. Widgets are filled from the plugin preference store when the page is built. The store
 * is written only in performOk, and performDefaults resets the widgets alone, so the stored values
 * stay as they were until OK is pressed.
 */
package com.misavex.rm.ui;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.Preferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Initial deposit preferences page.
 * 
 */
public class DepositPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * The selected index is what gets stored as the mode; items are added in DepositMode.values()
	 * order, and that index is compared with CUSTOM.getNumber().
	 */
	private Combo depositMode;
	private Text depositValue;
	
	/**
	 * Registers defaults so that getInt and getString return the initial mode and an empty value
	 * before the user has saved anything.
	 */
	public DepositPreferencesPage() {
		Activator.getDefault().getPreferenceStore().setDefault(Preferences.PREF_DEPOSIT_MODE, Preferences.INITIAL_DEPOSIT_MODE.getNumber());
		Activator.getDefault().getPreferenceStore().setDefault(Preferences.PREF_DEPOSIT_VALUE, "");
	}
	
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(final Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		content.setLayout(gridLayout);
		
		Label label = new Label(content, SWT.NONE);
		label.setText("Initial deposit");
		label.setLayoutData(new GridData(120, SWT.DEFAULT));
		
		depositMode = new Combo(content, SWT.READ_ONLY);
		depositMode.setLayoutData(new GridData(200, SWT.DEFAULT));
		for (Preferences.DepositMode mode : Preferences.DepositMode.values()) {
			depositMode.add(mode.toString());
		}
		// Restores the saved mode index; SWT ignores an index outside the item range, which leaves
		// the combo with no selection.
		depositMode.select(Activator.getDefault().getPreferenceStore().getInt(Preferences.PREF_DEPOSIT_MODE));
		depositMode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Leaving CUSTOM both disables and clears the custom value, so performOk then
				// saves an empty string together with the non-custom mode.
				depositValue.setEnabled(depositMode.getSelectionIndex() == Preferences.DepositMode.CUSTOM.getNumber());
				if (depositMode.getSelectionIndex() != Preferences.DepositMode.CUSTOM.getNumber())
					depositValue.setText("");
			}
		});
		label = new Label(content, SWT.NONE);
		label.setText("Custom value");
		label.setLayoutData(new GridData(120, SWT.DEFAULT));
		
		depositValue = new Text(content, SWT.BORDER);
		// Applies the same enable rule as the listener, once, for the mode restored above.
		depositValue.setEnabled(depositMode.getSelectionIndex() == Preferences.DepositMode.CUSTOM.getNumber());
		depositValue.setLayoutData(new GridData(200, SWT.DEFAULT));
		depositValue.setText(Activator.getDefault().getPreferenceStore().getString(Preferences.PREF_DEPOSIT_VALUE));
		depositValue.addFocusListener(new FocusAdapter() {			
			public void focusLost(FocusEvent e) {
				try {
					// Validation runs only on focus loss and the parsed number is discarded. For
					// example "12.5" passes, while "12,5" shows the error and the field is
					// replaced with "0".
					Double.parseDouble(depositValue.getText());
				} catch (NumberFormatException ex) {
					MessageDialog.openError(parent.getShell(), "Error", "Wrong value of initial deposit.");
					depositValue.setText("0");
				}
			}
		});
		
		return content;
	}
	
	@Override
	public boolean performOk() {
		// Saves the combo index and the raw text as entered; no parsing happens at this point.
		Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_DEPOSIT_MODE, depositMode.getSelectionIndex());
		Activator.getDefault().getPreferenceStore().setValue(Preferences.PREF_DEPOSIT_VALUE, depositValue.getText());
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// The field is disabled directly because a programmatic select() does not fire the
		// selection listener above.
		depositMode.select(Preferences.INITIAL_DEPOSIT_MODE.getNumber());
		depositValue.setText("");
		depositValue.setEnabled(false);
		super.performDefaults();
	}
}
