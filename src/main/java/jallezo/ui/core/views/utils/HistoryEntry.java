package jallezo.ui.core.views.utils;

import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;

/**
 * One step of the search history: the query and the languages that were visible.
 */
public class HistoryEntry {

    private Query      m_query;
    private Language[] m_languages;

    public HistoryEntry(Query query, Language[] languages) {
        m_query = query;
        // The array is kept as given, not copied; changing it later changes this entry.
        m_languages = languages;
    }

    public Query getQuery() {
        return m_query;
    }

    public Language[] getLanguages() {
        return m_languages;
    }
}
