package jallezo.ui.core.actions.viewselection;

import jallezo.ui.core.views.utils.HistoryEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the steps a view went through, with a current position to go back and forward from.
 * There is one history per name.
 */
public class History {

    /**
     * A history is created on first request for its name and kept for the rest of the run.
     */
    private static Map<String, History> m_histories = new HashMap<String, History>();

    private List<HistoryEntry> m_entries = new ArrayList<HistoryEntry>();
    /**
     * -1 marks an empty history. The first added entry moves the position to 0.
     */
    private int                m_position = -1;

    public static synchronized History getInstance(String name) {
        History history = m_histories.get(name);
        if (history == null) {
            history = new History();
            m_histories.put(name, history);
        }
        return history;
    }

    /**
     * The entries after the current one are dropped, then the new entry becomes the current one.
     */
    public void addHistoryEntry(HistoryEntry entry) {
        // For example, entries a, b, c with the position back at 0 become a, d after adding d,
        // with the position at 1.
        m_entries.subList(m_position + 1, m_entries.size()).clear();
        m_entries.add(entry);
        m_position++;
    }

    public boolean hasBack() {
        // Position 0 is the oldest entry, so going back needs at least 1.
        return m_position > 0;
    }

    public boolean hasForward() {
        // For an empty history this is -1 < -1, which is false.
        return m_position < m_entries.size() - 1;
    }

    /**
     * @return the entry before the current one, which becomes current, or null at the oldest
     */
    public HistoryEntry back() {
        return hasBack() ? m_entries.get(--m_position) : null;
    }

    /**
     * @return the entry after the current one, which becomes current, or null at the newest
     */
    public HistoryEntry forward() {
        return hasForward() ? m_entries.get(++m_position) : null;
    }
}
