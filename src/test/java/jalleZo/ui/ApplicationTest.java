/*
 * Tests that TestApplication runs inside the started program once its window is open. Each step
 * that touches widgets goes through ui, which runs it on the UI thread and rethrows failures here.
 * The tests check the "option" menu, perspective, views and services, then the addresses that
 * links hand to TestBrowserSupport, then the licence dialog's text.
 */
package jalleZo.ui;

import static jalleZo.ui.TestApplication.find;
import static jalleZo.ui.TestApplication.page;
import static jalleZo.ui.TestApplication.ui;
import static jalleZo.ui.TestApplication.waitForShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalleZo.ui.application.UiPlugin;
import jallezo.ui.core.configuration.Configuration;
import jallezo.ui.core.service.BundleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

class ApplicationTest {

    /**
     * Looks the item up in the "option" menu of the first workbench window; an id missing from
     * that menu ends in an exception, not in null.
     */
    private static IAction optionMenuAction(String id) {
        MenuManager menu = (MenuManager)((WorkbenchWindow)PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getMenuManager().find("option");
        return ((ActionContributionItem)menu.find(id)).getAction();
    }

    @Test
    void startOpensMenuPerspectiveAndServices() throws Exception {
        // Assertions inside the step reach the test because ui rethrows Errors; the ids are
        // returned and compared after the step.
        List<String> items = ui(() -> {
            List<String> ids = new ArrayList<String>();
            MenuManager menu = (MenuManager)((WorkbenchWindow)PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getMenuManager().find("option");
            assertEquals("Opzioni", menu.getMenuText());
            for (IContributionItem item : menu.getItems()) {
                // Only action items are collected, so separators and other contributions are left
                // out of the list.
                if (item instanceof ActionContributionItem) {
                    ids.add(item.getId());
                }
            }
            assertEquals("jalleZo.ui.Perspective", page().getPerspective().getId());
            for (String view : new String[] { "index", "search", "preferite", "detail" }) {
                assertNotNull(page().findView("jalleZo.ui.views." + view), view);
            }
            return ids;
        });
        // Compared as a list, so the menu must hold exactly these actions in this order.
        assertEquals(Arrays.asList("helpContents", "resetPerspective", "privacyLink", "about", "license"), items);
        // getServiceReference returns null when nothing is registered under the name, and the name
        // is passed as the message.
        BundleContext context = FrameworkUtil.getBundle(ApplicationTest.class).getBundleContext();
        for (Class<?> service : new Class<?>[] { UiPlugin.class, BundleService.class, Configuration.class }) {
            assertNotNull(context.getServiceReference(service.getName()), service.getName());
        }
    }

    @Test
    void linksHandTheirAddressToTheBrowserSupport() throws Exception {
        // OPENED is static and keeps addresses across tests, so it is emptied before the three
        // calls whose order is checked.
        TestBrowserSupport.OPENED.clear();
        ui(() -> {
            IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
            handlers.executeCommand("jalleZo.ui.commands.elexicoLink", null);
            handlers.executeCommand("jalleZo.ui.commands.dizionariOnlineLink", null);
            optionMenuAction("privacyLink").run();
            return null;
        });
        // The expected addresses come from the links properties, in the same order as the three
        // calls above.
        ResourceBundle links = ResourceBundle.getBundle("jallezo.ui.core.actions.links");
        assertEquals(Arrays.asList(links.getString("elexicoLink"), links.getString("dizionariOnlineLink"), links.getString("privacyLink")), TestBrowserSupport.OPENED);
    }

    @Test
    void licenseShowsTheLicenceText() throws Exception {
        // The action opens the dialog from asyncExec, so this thread is not held while the action
        // runs and can poll for the shell.
        Display.getDefault().asyncExec(() -> optionMenuAction("license").run());
        // Polls up to 50 times, 100 ms apart (about 5 seconds), then fails with an AssertionError.
        Shell dialog = waitForShell("Licenza");
        String text = ui(() -> {
            String shown = "";
            // Starts from the first Label in the dialog and joins the text of every Label beside
            // it; other controls add an empty string.
            for (Control control : find(dialog, Label.class).getParent().getChildren()) {
                shown += (control instanceof Label) ? ((Label)control).getText() : "";
            }
            // Closed in the same step before returning, so the dialog does not stay open for later
            // tests even when the assertion below fails.
            dialog.close();
            return shown;
        });
        assertTrue(text.contains("testo segnaposto"), text);
    }
}
