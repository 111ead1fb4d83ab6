/*
 * Checks the navigation history obtained by name from History.getInstance. Back and forward return
 * the neighbouring entry or null at either end, adding an entry after stepping back discards the
 * entries ahead of it, and the same name yields the same instance.
 */
package jallezo.ui.core.actions.viewselection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import jallezo.ui.core.views.utils.HistoryEntry;

import org.junit.jupiter.api.Test;

class HistoryTest {

    @Test
    void stepsStopAtTheEndsAndANewEntryDropsTheForwardOnes() {
        History history = History.getInstance("HistoryTest");
        HistoryEntry a = new HistoryEntry(null, null), b = new HistoryEntry(null, null), c = new HistoryEntry(null, null);
        history.addHistoryEntry(a);
        assertFalse(history.hasBack() || history.hasForward());
        history.addHistoryEntry(b);
        history.addHistoryEntry(c);
        assertSame(b, history.back());
        assertSame(a, history.back());
        // At the oldest entry, a, back returns null without moving, which is why forward then
        // yields b.
        assertNull(history.back());
        assertSame(b, history.forward());
        HistoryEntry d = new HistoryEntry(null, null);
        history.addHistoryEntry(d);
        assertNull(history.forward());
        assertSame(b, history.back());
        assertSame(d, history.forward());
        assertSame(history, History.getInstance("HistoryTest"));
    }
}
