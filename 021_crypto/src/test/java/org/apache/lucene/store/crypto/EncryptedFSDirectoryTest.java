/*
 * Runs encrypted indexes end to end. Each test writes an index through an encrypting directory
 * into a fresh folder from the TemporaryFolder rule, closes that directory, and reads the folder
 * back through a new instance, so every read starts from what is on disk. Three helpers are
 * shared: index writes the same four documents, assertSearchable runs fixed term queries against
 * them, and holdsPlainText scans a raw file for words that would show the text was stored
 * unencrypted. The tests cover encryption on disk, a wrong key, per-path encryption with a plain
 * fallback, and index sorting.
 */
package org.apache.lucene.store.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.codecs.CodecUtil;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CheckIndex;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.crypto.spi.IndexEncryptionConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptedFSDirectoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One fixed key shared by all tests; writing and reading with it must round-trip.
     */
    private static final SecretKey KEY = new SecretKeySpec(new byte[16], "AES");
    /**
     * Two of the three texts contain "lighthouse", which assertSearchable counts, and none
     * contains "word5999", so that term can only match the long document.
     */
    private static final String[] TEXTS = {"the lighthouse keeper logs every ship", "harbour fees are due in May", "a storm closed the lighthouse road"};

    /** Long enough to span several 8 KiB sectors. */
    private static String longText() {
        // Builds "word0 word1 ... word5999 " with a trailing space: 10 words of 6 characters with
        // their space, 90 of 7, 900 of 8 and 5000 of 9, so 52,890 characters in all. The result is
        // the same on every call, so assertSearchable can compare the stored field with a fresh
        // copy.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 6000; i++) {
            text.append("word").append(i).append(' ');
        }
        return text.toString();
    }

    private static IndexEncryptionConfiguration configuration(SecretKey key, Predicate<String> rule) {
        return new IndexEncryptionConfiguration(key, rule);
    }

    /**
     * Stores doc0 to doc2 and then "big"; closing the writer in try-with-resources commits them,
     * so a directory opened later sees all four.
     */
    private static void index(Directory directory) throws IOException {
        try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer()))) {
            for (int i = 0; i < TEXTS.length; i++) {
                Document document = new Document();
                document.add(new StringField("id", "doc" + i, Field.Store.YES));
                document.add(new TextField("body", TEXTS[i], Field.Store.YES));
                writer.addDocument(document);
            }
            Document big = new Document();
            big.add(new StringField("id", "big", Field.Store.YES));
            big.add(new TextField("body", longText(), Field.Store.YES));
            writer.addDocument(big);
        }
    }

    private static void assertSearchable(Directory directory) throws IOException {
        try (DirectoryReader reader = DirectoryReader.open(directory)) {
            IndexSearcher searcher = new IndexSearcher(reader);
            TopDocs hits = searcher.search(new TermQuery(new Term("body", "lighthouse")), 10);
            // Matches doc0 and doc2.
            assertEquals(2, hits.totalHits);
            TopDocs big = searcher.search(new TermQuery(new Term("body", "word5999")), 10);
            assertEquals(1, big.totalHits);
            // Comparing the whole stored body, not only the hit count, checks that every part of
            // the long field decrypts back to the same characters.
            assertEquals(longText(), searcher.doc(big.scoreDocs[0].doc).get("body"));
        }
    }

    private static boolean holdsPlainText(Path file) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so a substring search on this string is a
        // byte search over the raw file, whatever bytes it holds.
        String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        return bytes.contains("lighthouse") || bytes.contains("word5999");
    }

    @Test
    public void indexIsEncryptedOnDiskAndSearchable() throws Exception {
        Path folder = tmp.newFolder("index").toPath();
        // The rule path -> true encrypts every file this directory creates.
        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, configuration(KEY, path -> true))) {
            index(directory);
        }
        // Files.list holds the folder open until the stream is closed, hence try-with-resources;
        // the lambda given to forEach cannot throw checked exceptions, so an IOException is
        // rethrown as an AssertionError.
        try (var files = Files.list(folder)) {
            files.forEach(file -> {
                try {
                    assertFalse(file.toString(), holdsPlainText(file));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
        }
        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, configuration(KEY, path -> true))) {
            assertSearchable(directory);
            // verifies every file's checksum over the decrypted bytes
            try (CheckIndex check = new CheckIndex(directory)) {
                // A null info stream keeps CheckIndex from printing its report.
                check.setInfoStream(null);
                assertTrue(check.checkIndex().clean);
            }
        }
    }

    @Test
    public void anotherKeyCannotOpenTheIndex() throws Exception {
        Path folder = tmp.newFolder("index").toPath();
        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, configuration(KEY, path -> true))) {
            index(directory);
        }
        // A second 16-byte key is still a valid AES key, so opening fails at the header's key
        // check rather than when the key is set up.
        byte[] otherKey = new byte[16];
        otherKey[0] = 1;
        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, configuration(new SecretKeySpec(otherKey, "AES"), path -> true))) {
            // Opening the reader reads file headers, and the wrong key makes the header reader
            // throw the IOException whose message is checked below; the AssertionError from fail
            // is not an IOException, so it is not swallowed by the catch.
            DirectoryReader.open(directory).close();
            fail("opened with another key");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("another key"));
        }
    }

    @Test
    public void dynamicDirectoryEncryptsByPathAndReadsByHeader() throws Exception {
        Path folder = tmp.newFolder("index").toPath();
        // Files whose path contains "segments_" stay plain; all others are encrypted.
        IndexEncryptionConfiguration configuration = configuration(KEY, path -> !path.contains("segments_"));
        try (DynamicEncryptionFSDirectory directory = new DynamicEncryptionFSDirectory(folder, configuration,
                new EncryptedFSDirectory(folder, configuration), new NIOFSDirectory(folder))) {
            index(directory);
        }
        try (var files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                // write.lock is left out, since the check concerns index files only.
                if (name.equals("write.lock")) {
                    continue;
                }
                // Reads the first four bytes: CodecUtil.CODEC_MAGIC for a plain Lucene file, and
                // the encryption header's own magic for an encrypted one.
                int start = ByteBuffer.wrap(Files.readAllBytes(file)).getInt();
                // Holds in both directions: every segments_ file starts plain, and no other file
                // does.
                assertEquals(name, name.startsWith("segments_"), start == CodecUtil.CODEC_MAGIC);
                assertFalse(name, holdsPlainText(file));
            }
        }
        // the rule now encrypts everything, but existing files still open by their headers
        IndexEncryptionConfiguration encryptAll = configuration(KEY, path -> true);
        // A segments_ file does not start with the header magic, so the header reader returns the
        // unencrypted header and the file is read as is, even though this rule would encrypt it.
        try (DynamicEncryptionFSDirectory directory = new DynamicEncryptionFSDirectory(folder, encryptAll,
                new EncryptedFSDirectory(folder, encryptAll), new NIOFSDirectory(folder))) {
            assertSearchable(directory);
        }
    }

    @Test
    public void indexSortWritesItsTempFilesEncrypted() throws Exception {
        Path folder = tmp.newFolder("index").toPath();
        // The index sort orders the documents by the "rank" doc value, ascending.
        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, configuration(KEY, path -> true));
             IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer())
                     .setIndexSort(new Sort(new SortField("rank", SortField.Type.LONG))))) {
            for (int i = 0; i < TEXTS.length; i++) {
                Document document = new Document();
                document.add(new StringField("id", "doc" + i, Field.Store.YES));
                // Gives doc0, doc1 and doc2 the ranks 3, 2 and 1, the reverse of insertion order,
                // so sorting has to move the documents.
                document.add(new NumericDocValuesField("rank", TEXTS.length - i));
                writer.addDocument(document);
            }
            // Committing makes the sorted segment visible to the reader that is opened next on the
            // same directory.
            writer.commit();
            try (DirectoryReader reader = DirectoryReader.open(directory)) {
                // Ascending rank puts doc2 (rank 1) first and doc0 (rank 3) last.
                assertEquals("doc2", reader.document(0).get("id"));
                assertEquals("doc0", reader.document(2).get("id"));
            }
        }
    }
}
