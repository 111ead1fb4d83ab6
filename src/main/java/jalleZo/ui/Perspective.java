/*
 * Builds the initial workbench layout. The editor area is hidden, a left folder holds the index,
 * search and preferite views, and a folder above the editor area holds the detail view. None of
 * the four views can be closed.
 */
package jalleZo.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	/**
	 * Share of the window width given to the left folder. The expression evaluates to about 0.33.
	 * The field is static, so once it is set to 0.4 on the Carbon windowing system, later layouts
	 * keep that value.
	 */
	private static float ratio = (float) (1 - 2 / (Math.sqrt(5) + 0.75));

	public void createInitialLayout(IPageLayout layout) {
		
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);

		if (Platform.getWS().equals(Platform.WS_CARBON))
			ratio = 0.4f;
				
		IFolderLayout searchFolder = layout.createFolder("navigation", IPageLayout.LEFT, ratio, editorArea);
		searchFolder.addView("jalleZo.ui.views.index");
		searchFolder.addView("jalleZo.ui.views.search");
		searchFolder.addView("jalleZo.ui.views.preferite");
		
		IFolderLayout folder = layout.createFolder("details", IPageLayout.TOP, 0.5f, editorArea);
		folder.addView("jalleZo.ui.views.detail");
		
		layout.getViewLayout("jalleZo.ui.views.search").setCloseable(false);
		layout.getViewLayout("jalleZo.ui.views.index").setCloseable(false);
		layout.getViewLayout("jalleZo.ui.views.preferite").setCloseable(false);
		layout.getViewLayout("jalleZo.ui.views.detail").setCloseable(false);
		
	}

}
