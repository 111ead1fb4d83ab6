package jallezo.ui.core.search;

import de.jallezo.lucene.LuceneFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;

/**
 * Runs a Query over the Lucene index that LuceneFactory holds and hands back the entries found, in
 * alphabetical order of headword.
 */
public class EntryProviderFactory {

    private static EntryProviderFactory m_instance = new EntryProviderFactory();

    public static EntryProviderFactory getInstance() {
        return m_instance;
    }

    /**
     * Null languages or a null query give an empty provider. Otherwise every non-empty option must
     * match, within the given languages; when nothing matches exactly, the search is run again with
     * fuzzy terms and the provider says so.
     * 
     * @throws SearchException when the query has no non-empty option or the index can't be read
     */
    public SearchEntryProvider getSearchEntryProvider(Language[] languages, Query query) throws SearchException {
        if ((languages == null) || (query == null)) {
            // Such a provider is empty and is never marked fuzzy.
            return new SearchEntryProvider(new ArrayList<IndexEntry>(), false, query);
        }
        try {
            List<IndexEntry> entries = search(createQuery(languages, query, false));
            if (!entries.isEmpty()) {
                return new SearchEntryProvider(entries, false, query);
            }
            // The fuzzy run happens only when the exact run found nothing, and it may also come
            // back empty.
            return new SearchEntryProvider(search(createQuery(languages, query, true)), true, query);
        }
        catch (IOException e) {
            throw new SearchException("SearchException.index", e); //$NON-NLS-1$
        }
    }

    /**
     * HEADWORD_ADVANCED matches the whole headword and allows wildcards; CATEGORY matches any of
     * its keys joined by ", "; ID with a leading "!" excludes that entry; any other option must
     * match every word of its value in the field of the same name.
     */
    private org.apache.lucene.search.Query createQuery(Language[] languages, Query query, boolean fuzzy) throws SearchException, IOException {
        BooleanQuery.Builder result = new BooleanQuery.Builder();
        // Every entry is a candidate, so a query that only excludes still finds the others.
        result.add(new MatchAllDocsQuery(), Occur.FILTER);
        BooleanQuery.Builder languageQuery = new BooleanQuery.Builder();
        for (Language language : languages) {
            // The enum constant names must equal the index's LANGUAGE values. An empty array gives
            // a clause that matches nothing, so no entries are found.
            languageQuery.add(new TermQuery(new Term("LANGUAGE", language.name())), Occur.SHOULD); //$NON-NLS-1$
        }
        // As a FILTER, the language limits which entries are found but does not affect their
        // score.
        result.add(languageQuery.build(), Occur.FILTER);
        boolean empty = true;
        for (Map.Entry<String, String> option : query.getQueryOptions().entrySet()) {
            String field = option.getKey();
            // A null value is treated like an empty one and skipped.
            String value = (option.getValue() == null) ? "" : option.getValue().trim(); //$NON-NLS-1$
            if (value.isEmpty()) {
                continue;
            }
            empty = false;
            if (field.equals("HEADWORD_ADVANCED")) { //$NON-NLS-1$
                // The value is lowered to match the lower-case HEADWORD term, because wildcard
                // terms are not analyzed: "Haus*" becomes "haus*".
                Term term = new Term("HEADWORD", value.toLowerCase()); //$NON-NLS-1$
                // In the fuzzy rerun the value is matched as a plain term, with no wildcards.
                result.add(fuzzy ? new FuzzyQuery(term) : new WildcardQuery(term), Occur.MUST);
            }
            else if (field.equals("CATEGORY")) { //$NON-NLS-1$
                BooleanQuery.Builder categories = new BooleanQuery.Builder();
                // "a, b" asks for entries with key a or key b.
                for (String key : value.split(",")) { //$NON-NLS-1$
                    categories.add(new TermQuery(new Term(field, key.trim())), Occur.SHOULD);
                }
                result.add(categories.build(), Occur.MUST);
            }
            else if (field.equals("ID") && value.startsWith("!")) { //$NON-NLS-1$ //$NON-NLS-2$
                // "!12" leaves out the entry with ID 12. An ID value without "!" falls through to
                // the word branch.
                result.add(new TermQuery(new Term(field, value.substring(1))), Occur.MUST_NOT);
            }
            else {
                // Words are split as at build time so they match the indexed terms. A value the
                // analyzer drops entirely still counts as non-empty but adds no clause.
                for (String word : analyze(field, value)) {
                    Term term = new Term(field, word);
                    result.add(fuzzy ? new FuzzyQuery(term) : new TermQuery(term), Occur.MUST);
                }
            }
        }
        if (empty) {
            throw new SearchException("SearchException.emptyQuery", null); //$NON-NLS-1$
        }
        return result.build();
    }

    private List<String> analyze(String field, String text) throws IOException {
        List<String> words = new ArrayList<String>();
        try (TokenStream stream = LuceneFactory.getInstance().getAnalyzer().tokenStream(field, text)) {
            CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
            stream.reset();
            while (stream.incrementToken()) {
                words.add(term.toString());
            }
            stream.end();
        }
        return words;
    }

    private List<IndexEntry> search(org.apache.lucene.search.Query query) throws IOException {
        IndexSearcher searcher = LuceneFactory.getInstance().getSearcher();
        // Sorting on the lower-case headword makes the order ignore case.
        Sort sort = new Sort(new SortField("HEADWORD_SORT", SortField.Type.STRING)); //$NON-NLS-1$
        // Asking for maxDoc hits returns every match. The lower bound of 1 is there because Lucene
        // rejects a request for 0 hits, which an empty index would give.
        TopDocs hits = searcher.search(query, Math.max(1, searcher.getIndexReader().maxDoc()), sort);
        List<IndexEntry> entries = new ArrayList<IndexEntry>();
        for (ScoreDoc hit : hits.scoreDocs) {
            entries.add(new IndexEntry(searcher.storedFields().document(hit.doc)));
        }
        return entries;
    }
}
