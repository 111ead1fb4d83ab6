/*
 * Gives each workbench window an ApplicationWorkbenchWindowAdvisor, which sets the window's size,
 * menu and status line, and names jalleZo.ui.Perspective as the perspective the first window opens
 * on.
 */
package jalleZo.ui.application;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The workbench opens its windows on the dictionary's perspective.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return "jalleZo.ui.Perspective"; //$NON-NLS-1$
	}
}
