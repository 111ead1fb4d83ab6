package jallezo.ui.core.search;

import jallezo.ui.core.views.ImageProvider;

import org.eclipse.swt.graphics.Image;

/**
 * The two languages of the dictionary. The index keeps an entry's language as the constant's name
 * in its LANGUAGE field.
 */
public enum Language {

    ITALIAN("icons/flag_it.gif"), //$NON-NLS-1$
    GERMAN("icons/flag_de.gif"); //$NON-NLS-1$

    private String m_iconPath;

    /**
     * The path is relative to the bundle root; ImageProvider loads the image once and keeps it for
     * every caller.
     */
    private Language(String iconPath) {
        m_iconPath = iconPath;
    }

    /**
     * The flag shown beside the entries of this language.
     */
    public Image getImage() {
        return ImageProvider.getInstance().getImage(m_iconPath);
    }
}
