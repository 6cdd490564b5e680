package com.misavex.rm.tests;

import com.misavex.rm.Activator;
import com.misavex.rm.helper.Preferences;
import com.misavex.rm.model.ReportsList;
import com.misavex.rm.model.SimpleReport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;

/** What the tests share: the test reports, the workbench page, and answering message dialogs. */
public abstract class TestSupport {

	/** Title and text of each message dialog answered. */
	protected final List<String> dialogs = new ArrayList<String>();

	@BeforeEach
	public void resetReports() {
		ReportsList.getReports().clear();
		ReportsList.setActiveReport(null);
		Activator.getDefault().getPreferenceStore().setToDefault(Preferences.PREF_DEPOSIT_MODE);
		Activator.getDefault().getPreferenceStore().setToDefault(Preferences.PREF_DEPOSIT_VALUE);
		Activator.getDefault().getPreferenceStore().setToDefault(Preferences.PREF_CHART_TYPE);
	}

	protected static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Copies the named test report into dir and returns it, not yet computed. */
	protected static SimpleReport report(Path dir, String name) throws IOException {
		try (InputStream in = TestSupport.class.getResourceAsStream("/data/" + name)) {
			Files.copy(in, dir.resolve(name));
		}
		return new SimpleReport(dir.toString(), name);
	}

	/** Presses the given button of the next message dialog that opens, noting its title and text. */
	protected void answerNextDialog(final String button) {
		final Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			private int tries = 100;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog && shell.isVisible()) {
						StringBuilder text = new StringBuilder(shell.getText());
						for (Label label : find(shell, Label.class)) {
							text.append(": ").append(label.getText());
						}
						dialogs.add(text.toString());
						for (Button b : find(shell, Button.class)) {
							if (b.getText().replace("&", "").equals(button)) {
								b.notifyListeners(SWT.Selection, null);
							}
						}
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/** The controls of the given type under control. */
	protected static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
