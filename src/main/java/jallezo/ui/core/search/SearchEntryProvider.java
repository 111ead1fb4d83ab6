package jallezo.ui.core.search;

import java.util.List;

/**
 * The entries a query found, in the order they are shown, together with that query.
 */
public class SearchEntryProvider {

    private List<IndexEntry> m_entries;
    private boolean          m_fuzzyResult;
    private Query            m_query;

    public SearchEntryProvider(List<IndexEntry> entries, boolean fuzzyResult, Query query) {
        // The list is kept as given, not copied, so later changes to it show through here.
        m_entries = entries;
        m_fuzzyResult = fuzzyResult;
        m_query = query;
    }

    public int getSize() {
        return m_entries.size();
    }

    public IndexEntry get(int index) {
        // The index must lie in 0 .. getSize() - 1.
        return m_entries.get(index);
    }

    /**
     * Whether the exact search found nothing and these entries come from the fuzzy one.
     */
    public boolean isFuzzyResult() {
        return m_fuzzyResult;
    }

    /**
     * @return the query that found the entries, or null for a list that no query made
     */
    public Query getQuery() {
        return m_query;
    }
}
