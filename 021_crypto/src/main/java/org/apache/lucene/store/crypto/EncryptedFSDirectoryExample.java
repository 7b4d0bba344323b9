/*
 * Runs an end-to-end demonstration. It generates a random 128-bit AES key and writes three
 * documents, each with a stored id and body, through an EncryptedFSDirectory. It then lists each
 * file in the folder with its size and whether known plain words appear in its raw bytes. Next it
 * searches the body with the same key. Finally it opens the index with a new key and prints either
 * the document count or the IOException message.
 */
package org.apache.lucene.store.crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.crypto.spi.IndexEncryptionConfiguration;

/**
 * README example: indexes three documents through EncryptedFSDirectory into a new temporary
 * folder, shows that no file holds the text, searches, then tries another key.
 */
public class EncryptedFSDirectoryExample {
    public static void main(String[] args) throws Exception {
        // A new folder on each run, so the CREATE open mode starts from an empty index; nothing
        // here deletes it afterwards.
        Path folder = Files.createTempDirectory("encrypted-index");
        System.out.println("index folder: " + folder);
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        String[] texts = {"the lighthouse keeper logs every ship", "harbour fees are due in May", "a storm closed the lighthouse road"};

        // Resources close in reverse order, so the writer closes and commits before the directory
        // is closed.
        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, new IndexEncryptionConfiguration(key, path -> true));
             IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer()).setOpenMode(IndexWriterConfig.OpenMode.CREATE))) {
            for (int i = 0; i < texts.length; i++) {
                Document document = new Document();
                // A StringField is indexed as one token, so doc1 is stored verbatim and is one of
                // the strings looked for below.
                document.add(new StringField("id", "doc" + i, Field.Store.YES));
                document.add(new TextField("body", texts[i], Field.Store.YES));
                writer.addDocument(document);
            }
        }

        try (var files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                // ISO-8859-1 maps each byte to exactly one char, so any file converts without loss
                // and an ASCII word stored unencrypted appears as a substring.
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                // Looks for two body words and one id; yes means that text sits unencrypted in the
                // file.
                boolean plain = bytes.contains("lighthouse") || bytes.contains("harbour") || bytes.contains("doc1");
                System.out.println(file.getFileName() + " " + Files.size(file) + " bytes, plain text: " + (plain ? "yes" : "no"));
            }
        }

        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, new IndexEncryptionConfiguration(key, path -> true));
             DirectoryReader reader = DirectoryReader.open(directory)) {
            IndexSearcher searcher = new IndexSearcher(reader);
            // Only the first and third texts contain lighthouse, so two hits are expected, each
            // printed from its stored fields.
            for (ScoreDoc hit : searcher.search(new TermQuery(new Term("body", "lighthouse")), 10).scoreDocs) {
                Document document = searcher.doc(hit.doc);
                System.out.println("lighthouse -> " + document.get("id") + ": " + document.get("body"));
            }
        }

        // A fresh random key, so decrypting with it gives different bytes from those written.
        SecretKey otherKey = generator.generateKey();
        try (EncryptedFSDirectory directory = new EncryptedFSDirectory(folder, new IndexEncryptionConfiguration(otherKey, path -> true));
             DirectoryReader reader = DirectoryReader.open(directory)) {
            System.out.println("opened with another key: " + reader.numDocs() + " documents");
        } catch (IOException e) {
            // Lucene's corrupt-index exceptions are IOExceptions, so a failed open with the wrong
            // key ends up here.
            System.out.println("another key: " + e.getMessage());
        }
    }
}
