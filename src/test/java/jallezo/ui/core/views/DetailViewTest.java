/*
 * Checks the detail view and index view in the running workbench. Setting a query on the search
 * view shows the matching entry in the detail view, with the searched words recorded as marks:
 * points giving a text offset and a length. In-document commands step the selection between these
 * marks. The static helpers that derive searched words and marks are tested directly. The index
 * must list every entry in order and send the selected one to the detail view.
 */
package jallezo.ui.core.views;

import static jalleZo.ui.TestApplication.page;
import static jalleZo.ui.TestApplication.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalleZo.ui.views.SearchView;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

class DetailViewTest {

    private static void execute(String commandId) throws Exception {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    @Test
    void selectedEntryIsShownWithItsSearchedWordsMarked() throws Exception {
        ui(() -> {
            Query query = new Query();
            query.putQueryOption("HEADWORD_ADVANCED", "casa");
            ((SearchView)page().findView("jalleZo.ui.views.search")).setQuery(query);
            DetailView detail = (DetailView)page().findView("jalleZo.ui.views.detail");
            String text = detail.m_text.getText();
            assertTrue(text.startsWith("Lemma\ncasa\n\nTraduzione\nHaus, Heim\n\nFraseologia\nessere di casa"), text);
            // Only PHRASEOLOGY is configured, so the headword is not marked.
            assertEquals(2, detail.m_marks.size());
            // Both marks lie after the Fraseologia heading, so neither is in the headword or
            // translation section.
            assertTrue(detail.m_marks.get(0).x > text.indexOf("Fraseologia"));
            // Activates the detail view so that the in-document commands act on its text.
            page().activate(detail);
            execute("jalleZo.ui.commands.menuNextInDocument");
            execute("jalleZo.ui.commands.menuNextInDocument");
            // Two next steps select the second mark; the selection starts at that mark's offset
            // and covers exactly the word casa.
            assertEquals(detail.m_marks.get(1).x, detail.m_text.getSelection().x);
            assertEquals("casa", detail.m_text.getSelectionText());
            // With the last mark selected, next is disabled and executing it throws.
            assertThrows(NotEnabledException.class, () -> execute("jalleZo.ui.commands.menuNextInDocument"));
            execute("jalleZo.ui.commands.menuPreviousInDocument");
            assertEquals(detail.m_marks.get(0).x, detail.m_text.getSelection().x);
            // Back at the first mark, previous is disabled in the same way.
            assertThrows(NotEnabledException.class, () -> execute("jalleZo.ui.commands.menuPreviousInDocument"));
            return null;
        });
    }

    @Test
    void marksAreTheQueryWordsInTheText() {
        Query query = new Query();
        query.putQueryOption("HEADWORD_ADVANCED", "Cas*");
        query.putQueryOption("TRANSLATION", "zu Hause");
        query.putQueryOption("CATEGORY", "fam.");
        query.putQueryOption("ID", "!3");
        // Words are lowercased, the * wildcard is stripped and phrases are split on spaces, while
        // the CATEGORY and ID options add no words; a null query gives an empty list.
        assertEquals(Arrays.asList("cas", "zu", "hause"), DetailView.getSearchedWords(query));
        assertEquals(0, DetailView.getSearchedWords(null).size());
        // Matching ignores case, and offsets are shifted by the base 10: Casa at 0 becomes 10 and
        // casa at 9 becomes 19, each with length 4.
        assertEquals(Arrays.asList(new Point(10, 4), new Point(19, 4)), DetailView.findMarks("Casa, la casa", Arrays.asList("casa"), 10));
        assertEquals(0, DetailView.findMarks("casa", new ArrayList<String>(), 0).size());
    }

    @Test
    void indexListsEveryEntryInOrderAndShowsTheSelectedOne() throws Exception {
        ui(() -> {
            IndexView index = (IndexView)page().findView("jalleZo.ui.views.index");
            List<String> headwords = new ArrayList<String>();
            for (IndexEntry entry : index.m_entries) {
                headwords.add(entry.getText().toLowerCase());
            }
            // The headwords are lowercased before sort(null), so the expected order ignores case,
            // as in Haus among the Italian entries.
            List<String> sorted = new ArrayList<String>(headwords);
            sorted.sort(null);
            assertEquals(20, headwords.size());
            assertEquals(sorted, headwords);
            // Selecting the eighth entry, Haus, in the index viewer must show it in the detail
            // view.
            index.m_viewer.setSelection(new StructuredSelection(index.m_entries.get(7)));
            assertTrue(((DetailView)page().findView("jalleZo.ui.views.detail")).m_text.getText().startsWith("Lemma\nHaus\n"));
            return null;
        });
    }
}
