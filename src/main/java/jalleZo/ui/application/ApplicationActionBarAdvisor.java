/*
 * Creates a workbench window's actions and builds the window's single Option menu from some of
 * them. The workbench calls makeActions before the fill methods, and those methods read the action
 * fields it sets. Every action is registered, so the advisor disposes it together with the window.
 * The cool bar gets no items.
 */
package jalleZo.ui.application;

import jallezo.ui.core.actions.JalleZoActionFactory;
import jallezo.ui.core.views.Messages;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - important to allocate these only in makeActions, and then use
	// them
	// in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.
	private IWorkbenchAction exitAction;

	private IWorkbenchAction aboutAction;

	private IWorkbenchAction helpAction;

	private IWorkbenchAction resetPerspectiveAction;
	
	private IWorkbenchAction menuHistoryForwardAction;

	private IWorkbenchAction menuHistoryBackAction;

	private IWorkbenchAction menuNextDocumentAction;

	private IWorkbenchAction menuPreviousDocumentAction;

	private IWorkbenchAction menuNextInDocumentAction;

	private IWorkbenchAction menuPreviousInDocumentAction;

	private IWorkbenchAction elexicoLinkAction;

	private IWorkbenchAction privacyLinkAction;

	private IWorkbenchAction dizionariOnlineLinkAction;

	private IWorkbenchAction licenseAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Each action is created for the given window, so every new window gets its own set. The
	 * standard actions come from ActionFactory and the others from JalleZoActionFactory.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		// Creates the actions and registers them.
		// Registering also provides automatic disposal of the actions when
		// the window is closed.

		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		helpAction = ActionFactory.HELP_CONTENTS.create(window);
		register(helpAction);

		resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
		register(resetPerspectiveAction);

		// Application-specific actions are built the same way from JalleZoActionFactory constants,
		// each bound to this window and registered right after creation.
		menuHistoryBackAction = JalleZoActionFactory.MENU_HISTORY_BACK.create(window);
		register(menuHistoryBackAction);

		menuHistoryForwardAction = JalleZoActionFactory.MENU_HISTORY_FORWARD.create(window);
		register(menuHistoryForwardAction);

		menuNextDocumentAction = JalleZoActionFactory.MENU_NEXT_DOCUMENT.create(window);
		register(menuNextDocumentAction);

		menuPreviousDocumentAction = JalleZoActionFactory.MENU_PREVIOUS_DOCUMENT.create(window);
		register(menuPreviousDocumentAction);

		menuNextInDocumentAction = JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT.create(window);
		register(menuNextInDocumentAction);

		menuPreviousInDocumentAction = JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT.create(window);
		register(menuPreviousInDocumentAction);

		elexicoLinkAction = JalleZoActionFactory.ELEXICO_LINK.create(window);
		register(elexicoLinkAction);
		
		privacyLinkAction = JalleZoActionFactory.PRIVACY_LINK.create(window);
		register(privacyLinkAction);

		dizionariOnlineLinkAction = JalleZoActionFactory.DIZIONARI_ONLINE_LINK.create(window);
		register(dizionariOnlineLinkAction);

		licenseAction = JalleZoActionFactory.LICENSE.create(window);
		register(licenseAction);
		
	}

	/**
	 * Besides registering the action for disposal, this makes it a global action through the
	 * action bar configurer.
	 */
	@SuppressWarnings("unused")
	private void registerAsGlobal(IAction action) {
		getActionBarConfigurer().registerGlobalAction(action);
		register(action);
	}

	/**
	 * Builds one top-level menu with the id option, labelled by the Messages key Menu.option.
	 * Entries appear in the order they are added: help, two group markers, reset perspective,
	 * privacy link, about and license, with separators between the groups.
	 */
	protected void fillMenuBar(IMenuManager menuBar) {

		MenuManager optionMenu = new MenuManager(Messages.getString("Menu.option"), "option"); //$NON-NLS-1$
		optionMenu.add(helpAction);
		// The helpEnd and additions markers are named slots where contributed items can be
		// inserted after help and before the first separator.
		optionMenu.add(new GroupMarker("helpEnd")); //$NON-NLS-1$
		optionMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		optionMenu.add(new Separator());
		optionMenu.add(resetPerspectiveAction);
		optionMenu.add(new Separator());
		optionMenu.add(privacyLinkAction);
		optionMenu.add(new Separator());
		optionMenu.add(aboutAction);
		optionMenu.add(new Separator());
		optionMenu.add(licenseAction);
		menuBar.add(optionMenu);
	}

	/**
	 * Left empty, so this advisor puts no items on the window's cool bar.
	 */
	protected void fillCoolBar(ICoolBarManager coolBar) {

	}
}
