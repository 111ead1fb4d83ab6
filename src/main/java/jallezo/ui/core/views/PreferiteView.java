package jallezo.ui.core.views;

import jallezo.ui.core.search.IndexEntry;

import java.util.HashSet;
import java.util.Set;

/**
 * The favourite entries, in the order they were added.
 */
public class PreferiteView extends EntryListView {

    private Set<String> m_ids = new HashSet<String>();

    /**
     * Adds the entries that are not in the list yet.
     */
    public void addAll(IndexEntry[] entries) {
        for (IndexEntry entry : entries) {
            // Set.add is false for an id already known, so repeats are skipped, even within one
            // call.
            if (m_ids.add(entry.getId())) {
                m_entries.add(entry);
            }
        }
        // m_viewer exists only after createPartControl.
        m_viewer.refresh();
    }
}
