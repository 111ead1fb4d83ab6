package jallezo.ui.core.dialogs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The usage labels of the dictionary, in groups, read from usage.txt beside this class: a line
 * "[group]" starts a group, a line "key=label" adds a label to it. The key is what the index's
 * CATEGORY field holds.
 */
public class UsageEntries {

    private static UsageEntries m_instance;

    /**
     * A LinkedHashMap keeps the groups in file order for the dialog.
     */
    private Map<String, List<String>> m_groups = new LinkedHashMap<String, List<String>>();
    private Map<String, String>       m_keys = new HashMap<String, String>();

    public static synchronized UsageEntries getInstance() {
        if (m_instance == null) {
            m_instance = new UsageEntries();
        }
        return m_instance;
    }

    private UsageEntries() {
        List<String> group = null;
        try (Scanner scanner = new Scanner(UsageEntries.class.getResourceAsStream("usage.txt"), StandardCharsets.UTF_8)) { //$NON-NLS-1$
            while (scanner.hasNextLine()) {
                // Lines are trimmed. A line with neither "[" at the start nor "=" is skipped, such
                // as a blank line.
                String line = scanner.nextLine().trim();
                if (line.startsWith("[")) { //$NON-NLS-1$
                    group = new ArrayList<String>();
                    // The first and last characters are dropped, so "[Time]" gives the group
                    // "Time".
                    m_groups.put(line.substring(1, line.length() - 1), group);
                }
                else if (line.contains("=")) { //$NON-NLS-1$
                    // Only the first "=" splits the line: "a=b=c" gives the key "a" and the label
                    // "b=c".
                    String label = line.substring(line.indexOf('=') + 1);
                    // The file must open with a group line, because a label line before any group
                    // has no group to go into.
                    group.add(label);
                    // Labels map to keys, so a label that appears twice keeps the later key.
                    m_keys.put(label, line.substring(0, line.indexOf('=')));
                }
            }
        }
    }

    public String[] getGroups() {
        return m_groups.keySet().toArray(new String[0]);
    }

    /**
     * @return the labels of the group, none for a name that is no group
     */
    public String[] getEntries(String group) {
        List<String> entries = m_groups.get(group);
        return (entries == null) ? new String[0] : entries.toArray(new String[0]);
    }

    /**
     * @return the key of the label, as the usage field and the CATEGORY field hold it, or null for
     *         a text that is no label
     */
    public String encodeKey(String entry) {
        return m_keys.get(entry);
    }
}
