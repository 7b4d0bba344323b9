/*
 * Writes 300 documents, each with a text and an int stored field, through each of four
 * stored-fields formats in turn. It then reads back every seventh document and checks both values.
 * TestCodec returns whatever format its static field holds, so the loop sets that field before
 * each writer is created.
 */
package org.apache.lucene.codecs.lucene41;

import static org.junit.Assert.assertEquals;

import org.apache.lucene.codecs.FilterCodec;
import org.apache.lucene.codecs.StoredFieldsFormat;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class StoredFieldsFormatsTest {

    /** Lucene41Codec with the stored-fields format under test; found by name when segments are read. */
    public static final class TestCodec extends FilterCodec {
        /**
         * The field is static so that the TestCodec instance created by name at read time returns
         * the same format the writer used.
         */
        static StoredFieldsFormat format;

        public TestCodec() {
            // This name is recorded in every segment written, so reading the segments back
            // resolves to this codec.
            super("StoredFieldsFormatsTest", new Lucene41Codec());
        }

        @Override
        public StoredFieldsFormat storedFieldsFormat() {
            return format;
        }
    }

    @Test
    public void writesAndReadsBackStoredFieldsWithEachFormat() throws Exception {
        // lucene-core's own codec picks up the project's variant, which comes first on the classpath.
        assertEquals("Lucene41StoredFieldsFormat(compressionMode=HIGH_COMPRESSION, chunkSize=16384)",
                new Lucene41Codec().storedFieldsFormat().toString());
        assertEquals("MEFastDecompression41StoredFieldsFormat(compressionMode=FAST_DECOMPRESSION, chunkSize=16384)",
                new MEFastDecompression41StoredFieldsFormat().toString());
        // The loop writes and reads the same documents with each of these four formats in turn.
        StoredFieldsFormat[] formats = {new Lucene41StoredFieldsFormat(), new MEFast41StoredFieldsFormat(),
                new MEFastDecompression41StoredFieldsFormat(), new MEHighCompression41StoredFieldsFormat()};
        for (StoredFieldsFormat format : formats) {
            TestCodec.format = format;
            Directory dir = new RAMDirectory();
            IndexWriter writer = new IndexWriter(dir,
                    new IndexWriterConfig(Version.LUCENE_41, null).setCodec(new TestCodec()));
            // 300 documents of about 90 bytes fill more than one 16384-byte chunk.
            for (int i = 0; i < 300; i++) {
                Document doc = new Document();
                doc.add(new StoredField("body", "stored text number " + i + " of the stored-fields format round trip"));
                doc.add(new StoredField("n", i));
                writer.addDocument(doc);
            }
            writer.close();

            DirectoryReader reader = DirectoryReader.open(dir);
            assertEquals(300, reader.maxDoc());
            // Steps of 7 read documents 0, 7, … 294, which is 43 documents spread across the
            // chunks.
            for (int i = 0; i < 300; i += 7) {
                Document doc = reader.document(i);
                // The format's toString is the assertion message, so a failure names the format
                // that broke the round trip.
                assertEquals(format.toString(), "stored text number " + i + " of the stored-fields format round trip",
                        doc.get("body"));
                // n was stored as an int, so its numeric value must come back as the same integer.
                assertEquals(i, doc.getField("n").numericValue().intValue());
            }
            reader.close();
        }
    }
}
