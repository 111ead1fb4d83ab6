/*
 * Queries the dictionary search directly through EntryProviderFactory with chosen languages and
 * query options, and checks which headwords come back and in what order. It covers how options
 * combine, excluding an entry by id, filtering by language, the fuzzy fallback, and empty or null
 * input.
 */
package jallezo.ui.core.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EntryProviderFactoryTest {

    private static final Language[] BOTH = { Language.ITALIAN, Language.GERMAN };

    /**
     * Options come as name/value pairs, so an odd count reads past the array's end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static SearchEntryProvider search(Language[] languages, String... options) throws SearchException {
        Query query = new Query();
        for (int i = 0; i < options.length; i += 2) {
            query.putQueryOption(options[i], options[i + 1]);
        }
        return EntryProviderFactory.getInstance().getSearchEntryProvider(languages, query);
    }

    private static List<String> headwords(Language[] languages, String... options) throws SearchException {
        SearchEntryProvider provider = search(languages, options);
        List<String> headwords = new ArrayList<String>();
        for (int i = 0; i < provider.getSize(); i++) {
            headwords.add(provider.get(i).getText());
        }
        return headwords;
    }

    /**
     * Matching ignores case (CAS* finds casa, haus finds Haus). A CATEGORY list matches entries
     * with any listed label: fig. gives 3 and fam., fig. gives 5. Several options must all match,
     * and an empty option is ignored, so cas* plus haus leaves only casa.
     */
    @Test
    void everyNonEmptyOptionMustMatchItsField() throws SearchException {
        assertEquals(Arrays.asList("casa", "casale", "cassa"), headwords(BOTH, "HEADWORD_ADVANCED", "CAS*"));
        assertEquals(Arrays.asList("Haus"), headwords(BOTH, "HEADWORD_ADVANCED", "haus"));
        assertEquals(Arrays.asList("casa"), headwords(BOTH, "TRANSLATION", "Heim"));
        assertEquals(Arrays.asList("acqua"), headwords(BOTH, "PHRASEOLOGY", "bocca"));
        assertEquals(Arrays.asList("cuore", "Herz", "mattone"), headwords(BOTH, "CATEGORY", "fig."));
        assertEquals(Arrays.asList("cane", "cuore", "Herz", "Hund", "mattone"), headwords(BOTH, "CATEGORY", "fam., fig."));
        assertEquals(Arrays.asList("casa"), headwords(BOTH, "HEADWORD_ADVANCED", "cas*", "TRANSLATION", "haus", "CATEGORY", ""));
    }

    /**
     * An ID value of "!" followed by an entry's id excludes that entry. Only the given languages
     * are searched, and an empty language array finds nothing even for *.
     */
    @Test
    void idExclusionAndLanguageFilter() throws SearchException {
        String casa = search(BOTH, "HEADWORD_ADVANCED", "casa").get(0).getId();
        assertEquals(Arrays.asList("casale", "cassa"), headwords(BOTH, "HEADWORD_ADVANCED", "cas*", "ID", "!" + casa));
        assertEquals(Arrays.asList("Kasse"), headwords(new Language[] { Language.GERMAN }, "TRANSLATION", "cassa"));
        assertEquals(Arrays.asList(), headwords(new Language[0], "HEADWORD_ADVANCED", "*"));
    }

    /**
     * The exact search for gatto is not flagged as fuzzy; only gattp, which has no exact match,
     * falls back to the similar entry.
     */
    @Test
    void fuzzySearchOnlyWhenTheExactOneFindsNothing() throws SearchException {
        assertFalse(search(BOTH, "HEADWORD_ADVANCED", "gatto").isFuzzyResult());
        SearchEntryProvider fuzzy = search(BOTH, "HEADWORD_ADVANCED", "gattp");
        assertTrue(fuzzy.isFuzzyResult());
        assertEquals("gatto", fuzzy.get(0).getText());
    }

    /**
     * Options that are blank or whitespace count as an empty query and raise SearchException with
     * the emptyQuery key. A null query or null languages instead give an empty result.
     */
    @Test
    void emptyQueryThrowsAndNullQueryFindsNothing() throws SearchException {
        SearchException e = assertThrows(SearchException.class, () -> search(BOTH, "HEADWORD_ADVANCED", " ", "TRANSLATION", ""));
        assertEquals("SearchException.emptyQuery", e.getKey());
        assertEquals(0, EntryProviderFactory.getInstance().getSearchEntryProvider(BOTH, null).getSize());
        assertEquals(0, EntryProviderFactory.getInstance().getSearchEntryProvider(null, new Query()).getSize());
    }
}
