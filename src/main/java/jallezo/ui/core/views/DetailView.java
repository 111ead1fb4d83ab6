package jallezo.ui.core.views;

import jallezo.ui.core.actions.JalleZoActionFactory;
import jallezo.ui.core.activator.Activator;
import jallezo.ui.core.configuration.Configuration;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the fields of the selected entry. In the fields that the Configuration service names, the
 * words of the search that found the entry are marked; the window's next / previous in document
 * actions select one mark after the other.
 */
public class DetailView extends ViewPart {

    /**
     * The fields shown, in this order; each is headed by the text of "DetailView." + its name.
     */
    private static final String[] FIELDS = { "HEADWORD", "TRANSLATION", "CATEGORY", "PHRASEOLOGY" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    protected StyledText  m_text;
    protected List<Point> m_marks = new ArrayList<Point>();
    protected int         m_markIndex = -1;
    protected Action      m_nextInDocumentAction;
    protected Action      m_previousInDocumentAction;

    @Override
    public void createPartControl(Composite parent) {
        m_text = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        m_nextInDocumentAction = new Action() {
            public void run() {
                selectMark(m_markIndex + 1);
            }
        };
        m_previousInDocumentAction = new Action() {
            public void run() {
                selectMark(m_markIndex - 1);
            }
        };
        IActionBars actionBars = getViewSite().getActionBars();
        actionBars.setGlobalActionHandler(JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT.getId(), m_nextInDocumentAction);
        actionBars.setGlobalActionHandler(JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT.getId(), m_previousInDocumentAction);
        // Runs after both actions exist, since it enables them; with no marks yet, both start
        // disabled.
        updateActions();
    }

    /**
     * Replaces the content with the entry's fields and marks the words of the query that found it.
     */
    public void setEntry(IndexEntry entry, ISearchViewProvider provider) {
        List<String> markedFields = Arrays.asList(((Configuration)Activator.getService(Configuration.class.getName())).getDetailViewSearchFields());
        // A list view's provider has a null query, which gives no words and so no marks.
        List<String> words = getSearchedWords(provider.getSearchEntryProvider().getQuery());
        StringBuilder text = new StringBuilder();
        m_marks = new ArrayList<Point>();
        for (String field : FIELDS) {
            String value = entry.getField(field);
            if ((value == null) || value.isEmpty()) {
                continue;
            }
            text.append(Messages.getString("DetailView." + field)).append('\n'); //$NON-NLS-1$
            if (markedFields.contains(field)) {
                // Taken before the value is appended, text.length() is where the value starts in
                // the whole text, so the marks hold offsets into the full text.
                m_marks.addAll(findMarks(value, words, text.length()));
            }
            text.append(value).append("\n\n"); //$NON-NLS-1$
        }
        // Marks arrive word by word, not in text order; sorting by start lets next / previous walk
        // from top to bottom. Example: words "b", "a" in "a b" give (2,1), (0,1), sorted to (0,1),
        // (2,1).
        m_marks.sort(new Comparator<Point>() {
            public int compare(Point a, Point b) {
                return a.x - b.x;
            }
        });
        m_text.setText(text.toString());
        for (Point mark : m_marks) {
            m_text.setStyleRange(new StyleRange(mark.x, mark.y, null, m_text.getDisplay().getSystemColor(SWT.COLOR_YELLOW)));
        }
        // -1 means no mark is selected, so next goes to the first mark and previous stays off.
        m_markIndex = -1;
        updateActions();
    }

    /**
     * The words of every option of the query but the usage labels and the id, in lower case and
     * without wildcards; none for a null query.
     */
    static List<String> getSearchedWords(Query query) {
        List<String> words = new ArrayList<String>();
        if (query != null) {
            for (Map.Entry<String, String> option : query.getQueryOptions().entrySet()) {
                if (!option.getKey().equals("CATEGORY") && !option.getKey().equals("ID") && (option.getValue() != null)) { //$NON-NLS-1$ //$NON-NLS-2$
                    // Splits on runs of anything but letters and digits, so wildcards and
                    // punctuation drop out. A leading separator yields an empty first piece,
                    // skipped below. Example: "*Casa-bella" gives casa and bella.
                    for (String word : option.getValue().toLowerCase().split("[^\\p{L}\\p{N}]+")) { //$NON-NLS-1$
                        if (!word.isEmpty()) {
                            words.add(word);
                        }
                    }
                }
            }
        }
        return words;
    }

    /**
     * @return each place, as (offset + start, length), where one of the words stands in the text,
     *         whatever its case
     */
    static List<Point> findMarks(String text, List<String> words, int offset) {
        List<Point> marks = new ArrayList<Point>();
        String lowerText = text.toLowerCase();
        for (String word : words) {
            // The search resumes after each hit, so overlapping hits of one word are not marked;
            // hits of different words may overlap.
            for (int i = lowerText.indexOf(word); i >= 0; i = lowerText.indexOf(word, i + word.length())) {
                marks.add(new Point(offset + i, word.length()));
            }
        }
        return marks;
    }

    /**
     * Only called with indexes that updateActions has kept in range.
     */
    private void selectMark(int index) {
        m_markIndex = index;
        Point mark = m_marks.get(index);
        m_text.setSelection(mark.x, mark.x + mark.y);
        updateActions();
    }

    private void updateActions() {
        // Next is enabled only below the last index and previous only above the first, so
        // selectMark never leaves the list; with no marks, both are off.
        m_nextInDocumentAction.setEnabled(m_markIndex < m_marks.size() - 1);
        m_previousInDocumentAction.setEnabled(m_markIndex > 0);
    }

    @Override
    public void setFocus() {
        m_text.setFocus();
    }
}
