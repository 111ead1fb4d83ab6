package de.jallezo.lucene;

import java.io.IOException;
import java.nio.file.Paths;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.NIOFSDirectory;

/**
 * Holds the path of the dictionary's Lucene index and the searcher opened on it. UiPlugin sets the
 * path at start; the searcher is opened on first use and kept for the rest of the run.
 */
public class LuceneFactory {

    private static LuceneFactory m_instance = new LuceneFactory();

    private String        m_path;
    private IndexSearcher m_searcher;
    /**
     * The same analyzer is used to build the index and to split query words, so both sides produce
     * the same terms.
     */
    private Analyzer      m_analyzer = new StandardAnalyzer();

    public static LuceneFactory getInstance() {
        return m_instance;
    }

    /**
     * A new path drops the searcher, so the next search opens the index found there.
     */
    public synchronized void setPath(String path) {
        m_path = path;
        m_searcher = null;
    }

    /**
     * setPath must have been called before the first search. The searcher sees the index as it was
     * when it was opened, until a new path is set.
     */
    public synchronized IndexSearcher getSearcher() throws IOException {
        if (m_searcher == null) {
            m_searcher = new IndexSearcher(DirectoryReader.open(new NIOFSDirectory(Paths.get(m_path))));
        }
        return m_searcher;
    }

    /**
     * The analyzer that splits the text fields, both when the index is built and when a query is.
     */
    public Analyzer getAnalyzer() {
        return m_analyzer;
    }
}
