/*
 * Builds the menu bar of a workbench window. The workbench calls makeActions, which creates the
 * standard quit, preferences and about actions plus the three report actions and registers each of
 * them. It then calls fillMenuBar, which places those same action instances into the File, Options
 * and Help menus. The fields carry the actions from the first call to the second.
 */
package com.misavex.rm.ui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {
	private IWorkbenchAction exitAction;
	private IWorkbenchAction preferencesAction;
	private IWorkbenchAction aboutAction;
	private OpenNewReportAction openNewReportAction;
	private CloseAllReportsAction closeAllReportsAction;
	private ReportsMergeAction reportsMergeAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		exitAction = ActionFactory.QUIT.create(window);
		exitAction.setImageDescriptor(ImageDescriptor.createFromFile(getClass(), "/icons/system-log-out.png"));		
		// register hands the action to the advisor, which disposes it with the window and exposes
		// it to key bindings.
		register(exitAction);
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		preferencesAction.setImageDescriptor(ImageDescriptor.createFromFile(getClass(), "/icons/emblem-system.png"));				
		register(preferencesAction);	
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);
		
		// The labels passed here become the menu texts.
		openNewReportAction = new OpenNewReportAction(window, "Open Reports");
		register(openNewReportAction);
		closeAllReportsAction = new CloseAllReportsAction(window, "Close All Reports");
		register(closeAllReportsAction);
		reportsMergeAction = new ReportsMergeAction(window, "Merge Reports");
		register(reportsMergeAction);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File",
				IWorkbenchActionConstants.M_FILE);	
		// The "Options" menu carries the standard window menu id, so contributions aimed at that
		// id land here.
		MenuManager windowMenu = new MenuManager("&Options",
				IWorkbenchActionConstants.M_WINDOW);
		MenuManager helpMenu = new MenuManager("&Help",
				IWorkbenchActionConstants.M_HELP);

		menuBar.add(fileMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
		// File menu order is open, close all, merge and exit, each group split by a separator.
		fileMenu.add(openNewReportAction);
		fileMenu.add(new Separator());		
		fileMenu.add(closeAllReportsAction);
		fileMenu.add(new Separator());
		fileMenu.add(reportsMergeAction);
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		windowMenu.add(preferencesAction);
		helpMenu.add(aboutAction);
	}
}
