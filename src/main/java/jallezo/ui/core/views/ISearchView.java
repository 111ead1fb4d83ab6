package jallezo.ui.core.views;

import jallezo.ui.core.views.utils.HistoryEntry;

/**
 * What the core calls on the search view.
 */
public interface ISearchView {

    /**
     * Shows the query and the languages of the entry again, without recording a new one.
     */
    void setHistoryEntry(HistoryEntry entry);
}
