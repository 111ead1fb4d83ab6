package jallezo.ui.core.views;

import jallezo.ui.core.search.Language;

/**
 * A view that shows the entries of the languages the user has made visible.
 */
public interface MultiLanguageView {

    /**
     * Interface constants, public, static and final; IndexView searches with both.
     */
    Language LANGUAGE_1 = Language.ITALIAN;

    Language LANGUAGE_2 = Language.GERMAN;

    void setVisible(Language language);

    void setInvisible(Language language);
}
