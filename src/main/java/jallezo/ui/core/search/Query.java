package jallezo.ui.core.search;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A search request: each option names an index field (or HEADWORD_ADVANCED for the headword with
 * wildcards) and the text to look for in it.
 */
public class Query {

    private Map<String, String> m_options = new LinkedHashMap<String, String>();

    public void putQueryOption(String option, String value) {
        // Putting an option again replaces its value but keeps its first place in the order.
        m_options.put(option, value);
    }

    /**
     * @return the value of the option, or null when it was never put
     */
    public String getQueryOption(String option) {
        return m_options.get(option);
    }

    /**
     * The options in the order they were put.
     */
    public Map<String, String> getQueryOptions() {
        // The live map, not a copy: changes made through it change the query.
        return m_options;
    }
}
