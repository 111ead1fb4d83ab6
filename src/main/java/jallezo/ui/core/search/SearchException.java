package jallezo.ui.core.search;

/**
 * A search that could not run; the key names its message in Messages.
 */
public class SearchException extends Exception {

    private static final long serialVersionUID = 1L;

    private String m_key;

    public SearchException(String key, Throwable cause) {
        // The key also serves as the exception's message, so a log shows the key, not the text.
        super(key, cause);
        m_key = key;
    }

    public String getKey() {
        return m_key;
    }
}
