package com.misavex.rm.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class WorkbenchTest {

	@Test
	public void perspectiveOpensWithItsViews() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertEquals("reportmanager.perspective.Perspective", page.getPerspective().getId());
		for (String id : new String[] { "reportmanager.views.ReportsListView", "reportmanager.views.ChartView",
				"reportmanager.views.ReportOrdersView", "reportmanager.views.ReportDetailsView" }) {
			assertNotNull(page.findView(id), id);
		}
	}
}
