package jalleZo.ui.application;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The window has the menu of ApplicationActionBarAdvisor and the status line the search view
 * writes to, but no cool bar.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		// The menus come from ApplicationActionBarAdvisor. This window advisor only decides which
		// bars are shown.
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// The window opens 1000 pixels wide and 700 pixels high.
		configurer.setInitialSize(new Point(1000, 700));
		configurer.setShowCoolBar(false);
		// The status line must stay on, because the search view writes its messages there.
		configurer.setShowStatusLine(true);
	}
}
