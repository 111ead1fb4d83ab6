package jallezo.ui.core.actions;

import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.activator.Activator;
import jallezo.ui.core.service.BundleService;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.ImageProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.utils.HistoryEntry;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.osgi.framework.FrameworkUtil;

/**
 * The window actions of the dictionary, made the way ActionFactory makes the workbench's. An
 * action with a command id is that command's handler once the action bar advisor registers it.
 */
public abstract class JalleZoActionFactory extends ActionFactory {

    /**
     * Steps the search history back and shows that entry in the search view.
     */
    public static final JalleZoActionFactory MENU_HISTORY_BACK = new JalleZoActionFactory("menuHistoryBack", "actions.navigation.searchhistoryback.small") { //$NON-NLS-1$ //$NON-NLS-2$
        public IWorkbenchAction create(IWorkbenchWindow window) {
            // The flag true steps back and false steps forward.
            return configure(new HistoryAction(window, true));
        }
    };

    /**
     * Steps the search history forward and shows that entry in the search view.
     */
    public static final JalleZoActionFactory MENU_HISTORY_FORWARD = new JalleZoActionFactory("menuHistoryForward", "actions.navigation.searchhistoryforward.small") { //$NON-NLS-1$ //$NON-NLS-2$
        public IWorkbenchAction create(IWorkbenchWindow window) {
            return configure(new HistoryAction(window, false));
        }
    };

    /**
     * These actions have no behavior of their own. They run the handler that the active view set
     * with ActionUtil under the same id.
     */
    public static final JalleZoActionFactory MENU_NEXT_DOCUMENT = new RetargetFactory("menuNextDocument", "actions.navigation.nextdocument.small"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JalleZoActionFactory MENU_PREVIOUS_DOCUMENT = new RetargetFactory("menuPreviousDocument", "actions.navigation.previousdocument.small"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JalleZoActionFactory MENU_NEXT_IN_DOCUMENT = new RetargetFactory("menuNextInDocument", "actions.navigation.nextindocument.small"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JalleZoActionFactory MENU_PREVIOUS_IN_DOCUMENT = new RetargetFactory("menuPreviousInDocument", "actions.navigation.previousindocument.small"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JalleZoActionFactory ELEXICO_LINK = new LinkFactory("elexicoLink", "actions.externalLink.elexico.small"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JalleZoActionFactory PRIVACY_LINK = new LinkFactory("privacyLink", "actions.externalLink.privacy.small"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final JalleZoActionFactory DIZIONARI_ONLINE_LINK = new LinkFactory("dizionariOnlineLink", "actions.externalLink.dizionariOnline.small"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Shows the licence text that the bundle ships in license.txt.
     */
    public static final JalleZoActionFactory LICENSE = new JalleZoActionFactory("license", null) { //$NON-NLS-1$
        // This action has a null image key, so it shows text only.
        public IWorkbenchAction create(final IWorkbenchWindow window) {
            return configure(new WindowAction() {
                public void run() {
                    // The path is relative to the root of the bundle that holds this class. The
                    // false means no $nl$-style variables are substituted.
                    try (InputStream in = FileLocator.openStream(FrameworkUtil.getBundle(getClass()), new Path("license.txt"), false)) { //$NON-NLS-1$
                        MessageDialog.openInformation(window.getShell(), getText(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    catch (Exception e) {
                        // Any failure, such as a missing file, is shown in an error dialog instead
                        // of leaving run.
                        MessageDialog.openError(window.getShell(), getText(), e.getMessage());
                    }
                }
            });
        }
    };

    /**
     * The key prefix of the action's images in UiPlugin's registry, or null.
     */
    private String m_imageKey;

    /**
     * The command id is "jalleZo.ui.commands." followed by the action id.
     */
    protected JalleZoActionFactory(String actionId, String imageKey) {
        // For example, "menuNextDocument" gets the command "jalleZo.ui.commands.menuNextDocument".
        // The command must be declared under that id for its handler to be found.
        super(actionId, "jalleZo.ui.commands." + actionId); //$NON-NLS-1$
        m_imageKey = imageKey;
    }

    /**
     * Gives the action this factory's id, command, text (Messages key "Action." + id) and images.
     */
    protected <A extends IAction> A configure(A action) {
        action.setId(getId());
        action.setActionDefinitionId(getCommandId());
        // For example, the LICENSE action reads its text from the key "Action.license".
        action.setText(Messages.getString("Action." + getId())); //$NON-NLS-1$
        if (m_imageKey != null) {
            // The registry must hold both key + ".enabled" and key + ".disabled", for example
            // "actions.navigation.nextdocument.small.enabled".
            action.setImageDescriptor(ImageProvider.getInstance().getDescriptor(m_imageKey + ".enabled")); //$NON-NLS-1$
            action.setDisabledImageDescriptor(ImageProvider.getInstance().getDescriptor(m_imageKey + ".disabled")); //$NON-NLS-1$
        }
        return action;
    }

    /**
     * An action of the window that holds nothing to dispose of.
     */
    private static class WindowAction extends Action implements IWorkbenchAction {
        public void dispose() {
        }
    }

    /**
     * Runs the handler that the active part set for this action's id.
     */
    private static class RetargetFactory extends JalleZoActionFactory {

        RetargetFactory(String actionId, String imageKey) {
            super(actionId, imageKey);
        }

        public IWorkbenchAction create(IWorkbenchWindow window) {
            // The label is null here because configure sets the text from Messages.
            RetargetAction action = configure(new RetargetAction(getId(), null));
            // The part listener makes the action pick up each newly active part's handler. Without
            // it, the action would never find one.
            window.getPartService().addPartListener(action);
            return action;
        }
    }

    /**
     * Opens in the external browser the address that links.properties holds under the action id.
     */
    private static class LinkFactory extends JalleZoActionFactory {

        LinkFactory(String actionId, String imageKey) {
            super(actionId, imageKey);
        }

        public IWorkbenchAction create(final IWorkbenchWindow window) {
            return configure(new WindowAction() {
                public void run() {
                    try {
                        // A missing service, a missing key, or a malformed address all end in the
                        // error dialog below.
                        BundleService service = (BundleService)Activator.getService(BundleService.class.getName());
                        // The key is the action id, for example "elexicoLink".
                        String address = service.getBundle("jallezo.ui.core.actions.links").getString(getId()); //$NON-NLS-1$
                        window.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(URI.create(address).toURL());
                    }
                    catch (Exception e) {
                        MessageDialog.openError(window.getShell(), getText(), e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Steps the "SearchHistory" and hands the entry to the search view; enabled while there is a
     * step that way.
     */
    private static class HistoryAction extends WindowAction {

        private IWorkbenchWindow m_window;
        private boolean          m_back;

        HistoryAction(IWorkbenchWindow window, boolean back) {
            m_window = window;
            m_back = back;
        }

        @Override
        public boolean isEnabled() {
            // The search view must record its steps under this same name, because histories are
            // shared by name.
            History history = History.getInstance("SearchHistory"); //$NON-NLS-1$
            return m_back ? history.hasBack() : history.hasForward();
        }

        @Override
        public void run() {
            History history = History.getInstance("SearchHistory"); //$NON-NLS-1$
            // back and forward move the current position as well as returning the entry.
            HistoryEntry entry = m_back ? history.back() : history.forward();
            // Nothing is shown when there is no entry in that direction.
            if (entry != null) {
                ((ISearchView)m_window.getActivePage().findView("jalleZo.ui.views.search")).setHistoryEntry(entry); //$NON-NLS-1$
            }
        }
    }
}
