package de.jallezo.lucene;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Builds the index of the jalleZo.lucene bundle from a plain-text file of entries, one a line:
 * LANGUAGE|HEADWORD|TRANSLATION|CATEGORY|PHRASEOLOGY, where CATEGORY holds usage-label keys joined
 * by ", ". Lines starting with "#" are comments. The build runs it with the text file and the
 * index folder as arguments.
 */
public class IndexBuilder {

    public static void main(String[] args) throws IOException {
        // The whole text file is read before the index is opened. args[0] is the entry file and
        // args[1] the index folder.
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        IndexWriterConfig config = new IndexWriterConfig(LuceneFactory.getInstance().getAnalyzer());
        // CREATE replaces any index already in the folder, so building again does not add every
        // entry a second time.
        config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        try (IndexWriter writer = new IndexWriter(new NIOFSDirectory(Paths.get(args[1])), config)) {
            // IDs count only entry lines, from 1. Blank and comment lines take no number, so the
            // first entry is always "1".
            int id = 0;
            for (String line : lines) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // The limit -1 keeps trailing empty fields: "DE|Haus|house||" still gives five
                // fields, with field[4] "". A line with fewer than four "|" has no field[4] and
                // stops the build with an exception.
                String[] field = line.split("\\|", -1);
                Document document = new Document();
                document.add(new StringField("ID", String.valueOf(++id), Store.YES));
                document.add(new StringField("LANGUAGE", field[0], Store.YES));
                // The headword is one lower-case term, so a wildcard or fuzzy query matches it as a
                // whole; it is stored as written and sorted by its lower-case form.
                document.add(new StoredField("HEADWORD", field[1]));
                document.add(new StringField("HEADWORD", field[1].toLowerCase(), Store.NO));
                // The search sorts on this field, so every document needs exactly one value in it.
                document.add(new SortedDocValuesField("HEADWORD_SORT", new BytesRef(field[1].toLowerCase())));
                document.add(new TextField("TRANSLATION", field[2], Store.YES));
                // Every entry indexes its CATEGORY field, even when empty, so the field has the
                // same structure in every document.
                document.add(new StringField("CATEGORY", field[3], Store.YES));
                // "a, b" gives the keys "a" and "b". createQuery trims its keys the same way, so
                // the two match.
                for (String key : field[3].split(",")) {
                    if (!key.isBlank()) {
                        document.add(new StringField("CATEGORY", key.trim(), Store.NO));
                    }
                }
                document.add(new TextField("PHRASEOLOGY", field[4], Store.YES));
                writer.addDocument(document);
            }
        }
    }
}
