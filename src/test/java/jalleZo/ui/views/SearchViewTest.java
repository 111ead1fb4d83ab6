/*
 * Drives the search view inside the running workbench, mostly on the UI thread through ui(...).
 * Each test fills the query fields, presses the search button, and checks the result table, status
 * line, row counter, detail and preferite views, navigation commands, the usage-label dialog and
 * the search history. The expectations depend on a fixed dictionary of 20 entries, 9 of which are
 * German. Most tests start with a fresh search, which overwrites the query fields left behind by
 * earlier tests.
 */
package jalleZo.ui.views;

import static jalleZo.ui.TestApplication.control;
import static jalleZo.ui.TestApplication.find;
import static jalleZo.ui.TestApplication.page;
import static jalleZo.ui.TestApplication.press;
import static jalleZo.ui.TestApplication.statusText;
import static jalleZo.ui.TestApplication.ui;
import static jalleZo.ui.TestApplication.waitForShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jallezo.ui.core.dialogs.UsageEntries;
import jallezo.ui.core.views.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

class SearchViewTest {

    /**
     * Activates the view before searching so that commands a test runs later through the handler
     * service can reach it as the active part.
     */
    private static SearchView search(String headword, String translation) {
        SearchView view = (SearchView)page().findView("jalleZo.ui.views.search");
        page().activate(view);
        view.m_headwords.setText(headword);
        view.m_translations.setText(translation);
        // Resets the usage-label filter to its default so that labels ticked by another test do
        // not narrow this search.
        view.m_usageLabels.setText(view.m_usageLabelsDefault);
        press(view.m_searchButton);
        return view;
    }

    /**
     * Collects the first-column text of each row in table order, which is the order the assertions
     * compare against.
     */
    private static List<String> rows(Table table) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getItemCount(); i++) {
            rows.add(table.getItem(i).getText());
        }
        return rows;
    }

    /**
     * Finds the button among the siblings of the headword field by matching its tooltip against
     * the localized string for the key, and returns null when no sibling matches.
     */
    private static Button button(SearchView view, String tooltipKey) {
        for (Control control : view.m_headwords.getParent().getChildren()) {
            if (Messages.getString(tooltipKey).equals(control.getToolTipText())) {
                return (Button)control;
            }
        }
        return null;
    }

    /**
     * Runs the command with no trigger event, so a command whose handler is disabled throws
     * NotEnabledException, which several tests expect.
     */
    private static void execute(String commandId) throws Exception {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    /**
     * Reads the text of the StyledText that find locates under the detail view's control.
     */
    private static String detailText() {
        return find(control(page().findView("jalleZo.ui.views.detail")), StyledText.class).getText();
    }

    /**
     * The pattern cas* yields three rows, and "1 su 3" shows the first row is selected, counted
     * from 1; the detail view follows that selection and shows casa.
     */
    @Test
    void searchShowsResultsStatusCountAndDetail() throws Exception {
        ui(() -> {
            SearchView view = search("cas*", "");
            assertEquals(Arrays.asList("casa", "casale", "cassa"), rows(view.m_resultTable));
            assertEquals("Trovate 3 voci", statusText());
            assertEquals("1 su 3", view.m_itemCountLabel.getText());
            assertTrue(detailText().startsWith("Lemma\ncasa\n"), detailText());
            // The font is captured before the next search so the test can check that a new search
            // disposes the table's previous font.
            Font listFont = view.m_resultTable.getFont();
            search("gatto", "");
            assertTrue(listFont.isDisposed());
            assertEquals("Trovata una voce", statusText());
            // The misspelt gattp finds no exact match, so the status line reports a single similar
            // entry instead.
            search("gattp", "");
            assertEquals("Nessuna voce esatta: trovata una voce simile", statusText());
            search("", "zyxw");
            assertEquals("Nessuna voce trovata", statusText());
            return null;
        });
    }

    /**
     * An empty query shows the emptyQuery message but leaves the three rows from the earlier
     * search in place.
     */
    @Test
    void emptySearchShowsErrorAndKeepsResults() throws Exception {
        ui(() -> {
            search("cas*", "");
            SearchView view = search("", "");
            assertEquals(Messages.getString("SearchException.emptyQuery"), statusText());
            assertEquals(3, rows(view.m_resultTable).size());
            return null;
        });
    }

    /**
     * The * pattern lists all 20 entries; the toolbar item whose id ends in language2 toggles the
     * German entries.
     */
    @Test
    void languageTogglesHideAndShowTheirEntries() throws Exception {
        ui(() -> {
            SearchView view = search("*", "");
            IAction german = null;
            for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
                if (item.getId().endsWith("language2")) {
                    german = ((ActionContributionItem)item).getAction();
                }
            }
            // The action's run method reads its checked state, so the state is set first, just as
            // a toolbar click would set it.
            german.setChecked(false);
            german.run();
            assertEquals(11, rows(view.m_resultTable).size());
            assertFalse(rows(view.m_resultTable).contains("Haus"));
            // Hiding German leaves 20 − 9 = 11 rows, and "-" shows that no row is selected.
            assertEquals("- su 11", view.m_itemCountLabel.getText());
            german.setChecked(true);
            german.run();
            assertEquals(20, rows(view.m_resultTable).size());
            return null;
        });
    }

    /**
     * The clear button must empty both text fields, put the default usage labels back, drop every
     * row and restore the initial status text.
     */
    @Test
    void clearEmptiesFieldsAndResults() throws Exception {
        ui(() -> {
            SearchView view = search("cas*", "haus");
            press(button(view, "SearchView.clear.tooltip"));
            assertEquals("", view.m_headwords.getText() + view.m_translations.getText());
            assertEquals(view.m_usageLabelsDefault, view.m_usageLabels.getText());
            assertEquals(0, view.m_resultTable.getItemCount());
            assertEquals(Messages.getString("SearchView.begin"), statusText());
            return null;
        });
    }

    /**
     * The button is pressed twice on the same three results, yet each headword must appear only
     * once in the preferite table.
     */
    @Test
    void preferiteAddsEveryResultOnce() throws Exception {
        ui(() -> {
            SearchView view = search("cas*", "");
            press(button(view, "SearchView.preferite.tooltip"));
            press(button(view, "SearchView.preferite.tooltip"));
            IViewPart preferite = page().findView("jalleZo.ui.views.preferite");
            Table table = find(control(preferite), Table.class);
            assertEquals(Arrays.asList("casa", "casale", "cassa"), rows(table));
            // Selecting row 2 (cassa) and pressing the table must send that entry to the detail
            // view.
            table.setSelection(2);
            press(table);
            assertTrue(detailText().startsWith("Lemma\ncassa\n"), detailText());
            return null;
        });
    }

    /**
     * Searching and adding to preferite while both views are hidden must not fail. After the views
     * reopen, they are found again, and the reopened preferite view holds only cane, not the gatto
     * added while it was closed.
     */
    @Test
    void closedDetailAndPreferiteViewsAreSkippedAndFoundAgainWhenReopened() throws Exception {
        ui(() -> {
            search("cas*", "");
            page().hideView(page().findView("jalleZo.ui.views.detail"));
            page().hideView(page().findView("jalleZo.ui.views.preferite"));
            SearchView view = search("gatto", "");
            press(button(view, "SearchView.preferite.tooltip"));
            page().showView("jalleZo.ui.views.detail");
            IViewPart preferite = page().showView("jalleZo.ui.views.preferite");
            search("cane", "");
            assertTrue(detailText().startsWith("Lemma\ncane\n"), detailText());
            press(button(view, "SearchView.preferite.tooltip"));
            assertEquals(Arrays.asList("cane"), rows(find(control(preferite), Table.class)));
            // Hides and reopens preferite once more to check that a second reopening also works.
            page().hideView(preferite);
            page().showView("jalleZo.ui.views.preferite");
            return null;
        });
    }

    /**
     * The counter label counts from 1 and the selection index from 0, so "2 su 3" is index 1. On
     * the last row, index 2, both the button and the action are disabled and the next command
     * throws. Two previous steps then return to index 0.
     */
    @Test
    void nextAndPreviousStepOneRowAndStopAtTheEnds() throws Exception {
        ui(() -> {
            SearchView view = search("cas*", "");
            assertFalse(view.m_previousDocumentButton.isEnabled());
            press(view.m_nextDocumentButton);
            assertEquals("2 su 3", view.m_itemCountLabel.getText());
            execute("org.eclipse.ui.navigate.next");
            assertEquals(2, view.m_resultTable.getSelectionIndex());
            assertFalse(view.m_nextDocumentButton.isEnabled() || view.m_nextDocumentAction.isEnabled());
            assertThrows(NotEnabledException.class, () -> execute("org.eclipse.ui.navigate.next"));
            execute("jalleZo.ui.commands.menuPreviousDocument");
            execute("org.eclipse.ui.navigate.previous");
            assertEquals(0, view.m_resultTable.getSelectionIndex());
            assertFalse(view.m_previousDocumentAction.isEnabled());
            execute("jalleZo.ui.commands.menuNextDocument");
            assertEquals(1, view.m_resultTable.getSelectionIndex());
            return null;
        });
    }

    /**
     * The usage-label keys are abbreviations that encodeKey produces, and encodeKey returns null
     * for Registro.
     */
    @Test
    void usageDialogFillsTheFieldWithTheTickedKeys() throws Exception {
        assertEquals("fig.", UsageEntries.getInstance().encodeKey("figurato"));
        assertNull(UsageEntries.getInstance().encodeKey("Registro"));
        // An empty search only shows an error, but it activates the view and returns it for use
        // outside the UI-thread block.
        SearchView view = ui(() -> search("", ""));
        // The press is posted with asyncExec because the dialog runs modally and would block here,
        // while waitForShell waits for it from the test thread.
        Display.getDefault().asyncExec(() -> press(button(view, "SearchView.usageLabels.openDialog.tooltip")));
        Shell dialog = waitForShell(Messages.getString("SearchView.UsageLabelsDialog.title"));
        ui(() -> {
            // Ticks the first two labels under the tree's first top-level item; the default button
            // accepts the dialog.
            TreeItem[] labels = find(dialog, Tree.class).getItem(0).getItems();
            labels[0].setChecked(true);
            labels[1].setChecked(true);
            press(dialog.getDefaultButton());
            return null;
        });
        ui(() -> {
            // The ticked keys are written comma-separated, and a search with them matches entries
            // carrying either label.
            assertEquals("fam., fig.", view.m_usageLabels.getText());
            press(view.m_searchButton);
            assertEquals(Arrays.asList("cane", "cuore", "Herz", "Hund", "mattone"), rows(view.m_resultTable));
            return null;
        });
    }

    /**
     * Back replays the earlier cas* search, restoring both the field text and its three rows.
     * Forward returns to gatto, after which there is nothing newer and the forward command is
     * disabled.
     */
    @Test
    void historyBackAndForwardReplayTheSearches() throws Exception {
        ui(() -> {
            search("cas*", "");
            SearchView view = search("gatto", "");
            execute("jalleZo.ui.commands.menuHistoryBack");
            assertEquals("cas*", view.m_headwords.getText());
            assertEquals(3, view.m_resultTable.getItemCount());
            execute("jalleZo.ui.commands.menuHistoryForward");
            assertEquals("gatto", view.m_headwords.getText());
            assertEquals(1, view.m_resultTable.getItemCount());
            assertThrows(NotEnabledException.class, () -> execute("jalleZo.ui.commands.menuHistoryForward"));
            return null;
        });
    }
}
