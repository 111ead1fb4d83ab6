package jallezo.ui.core.search;

import org.apache.lucene.document.Document;

/**
 * One entry of the index, read from its stored Lucene document.
 */
public class IndexEntry {

    private Document m_document;

    public IndexEntry(Document document) {
        m_document = document;
    }

    /**
     * Each getter returns null when the stored document has no such field.
     */
    public String getId() {
        return m_document.get("ID"); //$NON-NLS-1$
    }

    /**
     * The headword, as shown in the lists.
     */
    public String getText() {
        return m_document.get("HEADWORD"); //$NON-NLS-1$
    }

    public Language getLanguage() {
        // The LANGUAGE field must hold exactly ITALIAN or GERMAN; any other value, or none, makes
        // valueOf throw.
        return Language.valueOf(m_document.get("LANGUAGE")); //$NON-NLS-1$
    }

    /**
     * @return the stored value of the named field, or null when the entry has none
     */
    public String getField(String name) {
        return m_document.get(name);
    }
}
