package jallezo.ui.core.actions;

import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.search.SearchEntryProvider;
import jallezo.ui.core.views.DocumentNavigateable;
import jallezo.ui.core.views.ISearchViewProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Registers a view's handlers for the window's global and navigation actions.
 */
public class ActionUtil {

    /**
     * The view's handler for ActionFactory.PRINT prints its result list on the printer the user
     * picks.
     */
    public static <P extends IViewPart & ISearchViewProvider> void registerGlobalPrintAction(final P part) {
        // P is both a view and an ISearchViewProvider, so the action can reach both the shell and
        // the entries.
        setHandler(part, ActionFactory.PRINT, new Action() {
            public void run() {
                print(part.getSite().getShell(), part.getSearchEntryProvider());
            }
        });
    }

    /**
     * The view's handler for ActionFactory.NEXT selects its next document; it is enabled while
     * there is one.
     */
    public static <P extends IViewPart & DocumentNavigateable> void registerNextAction(final P part) {
        setHandler(part, ActionFactory.NEXT, new NextDocumentAction(part) {
            // Enablement is asked of the view on every call rather than set, so it follows the
            // view's current document.
            public boolean isEnabled() {
                return part.hasNextDocument();
            }
        });
    }

    /**
     * The view's handler for ActionFactory.PREVIOUS selects its previous document; it is enabled
     * while there is one.
     */
    public static <P extends IViewPart & DocumentNavigateable> void registerPreviousAction(final P part) {
        setHandler(part, ActionFactory.PREVIOUS, new PreviousDocumentAction(part) {
            public boolean isEnabled() {
                return part.hasPreviousDocument();
            }
        });
    }

    /**
     * @return the view's new handler for the window's MENU_NEXT_DOCUMENT action; the view sets
     *         whether it is enabled
     */
    public static <P extends IViewPart & DocumentNavigateable> NextDocumentAction registerNextDocumentAction(P part) {
        // There is no isEnabled override here, so the view must call setEnabled on the returned
        // action itself.
        NextDocumentAction action = new NextDocumentAction(part);
        setHandler(part, JalleZoActionFactory.MENU_NEXT_DOCUMENT, action);
        return action;
    }

    /**
     * @return the view's new handler for the window's MENU_PREVIOUS_DOCUMENT action; the view sets
     *         whether it is enabled
     */
    public static <P extends IViewPart & DocumentNavigateable> PreviousDocumentAction registerPreviousDocumentAction(P part) {
        PreviousDocumentAction action = new PreviousDocumentAction(part);
        setHandler(part, JalleZoActionFactory.MENU_PREVIOUS_DOCUMENT, action);
        return action;
    }

    /**
     * The action is the view's handler for the factory's action id and, while the view is active,
     * for its command, such as the key binding of ActionFactory.NEXT.
     */
    private static void setHandler(IViewPart part, ActionFactory factory, IAction action) {
        // The command id lets the command's key binding reach this action while the view is
        // active.
        action.setActionDefinitionId(factory.getCommandId());
        IActionBars actionBars = part.getViewSite().getActionBars();
        actionBars.setGlobalActionHandler(factory.getId(), action);
        // This makes the new handler take effect at once, not at the next activation.
        actionBars.updateActionBars();
    }

    /**
     * Prints the headword of every entry, one a line, starting a new page when one is full.
     */
    private static void print(Shell shell, SearchEntryProvider provider) {
        // The dialog returns null when the user cancels, and then nothing is printed.
        PrinterData printerData = new PrintDialog(shell).open();
        if (printerData == null) {
            return;
        }
        Printer printer = new Printer(printerData);
        try {
            // If the job cannot start, nothing is printed, but the printer is still disposed in
            // finally.
            if (!printer.startJob(shell.getText())) {
                return;
            }
            GC gc = new GC(printer);
            Rectangle area = printer.getClientArea();
            int lineHeight = gc.getFontMetrics().getHeight();
            int y = 0;
            printer.startPage();
            for (int i = 0; i < provider.getSize(); i++) {
                // A page break happens before any line that would not fit. With a client height of
                // 1000 and a line height of 40, lines start at y 0 to 960, so 25 lines fit on a
                // page.
                if (y + lineHeight > area.height) {
                    printer.endPage();
                    printer.startPage();
                    y = 0;
                }
                // The client area's x and y keep the text inside the printable region.
                gc.drawString(provider.get(i).getText(), area.x, area.y + y);
                y += lineHeight;
            }
            // This closes the last page. With no entries, one empty page is still printed.
            printer.endPage();
            gc.dispose();
            printer.endJob();
        }
        finally {
            printer.dispose();
        }
    }
}
