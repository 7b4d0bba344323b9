/*
 * Moves per-field collection statistics and per-term statistics between two maps and a
 * little-endian byte stream. The channel constructor parses the stream into new HashMaps. write
 * emits only the entries whose value is not null, in the order the constructor reads them back.
 * The getters return the maps themselves, not copies.
 */
package com.elnenia.jlucene;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.TermStatistics;

/**
 * Collection and term statistics as jlucene_stats writes them and jlucene_search_with_stats reads
 * them from its request body, little-endian: the number of fields, then per field its name, maxDoc,
 * docCount, sumTotalTermFreq and sumDocFreq; the number of terms, then per term its field, text,
 * docFreq and totalTermFreq. Fields and terms without statistics (null) are left out.
 */
public class RowdatStats {
    /**
     * Built through the first constructor, this map may hold null values, and write skips those.
     */
    private final Map<String, CollectionStatistics> collectionStats;
    private final Map<Term, TermStatistics> termStats;

    public RowdatStats(Map<String, CollectionStatistics> collectionStats, Map<Term, TermStatistics> termStats) {
        this.collectionStats = collectionStats;
        this.termStats = termStats;
    }

    public RowdatStats(FileChannel channel) throws IOException {
        // Strings are read with readUTF, Java's modified UTF-8 preceded by a two-byte length, to
        // match writeUTF in write.
        LittleEndianDataInputStream in = new LittleEndianDataInputStream(
                new BufferedInputStream(Channels.newInputStream(channel)));
        collectionStats = new HashMap<>();
        // A count of zero, or a negative one, reads no entries and leaves the map empty.
        for (int fields = in.readInt(); fields > 0; fields--) {
            String field = in.readUTF();
            // Java evaluates arguments left to right, so the four longs fill maxDoc, docCount,
            // sumTotalTermFreq and sumDocFreq in the order write emits them.
            collectionStats.put(field, new CollectionStatistics(field, in.readLong(), in.readLong(), in.readLong(), in.readLong()));
        }
        termStats = new HashMap<>();
        for (int terms = in.readInt(); terms > 0; terms--) {
            Term term = new Term(in.readUTF(), in.readUTF());
            // A term that appears twice keeps the later statistics.
            termStats.put(term, new TermStatistics(term.bytes(), in.readLong(), in.readLong()));
        }
    }

    public Map<String, CollectionStatistics> getCollectionStats() {
        return collectionStats;
    }

    public Map<Term, TermStatistics> getTermStats() {
        return termStats;
    }

    public void write(LittleEndianDataOutputStream out) throws IOException {
        // The count must equal the number of records below, so it applies the same null filter.
        // Example: {title: s, body: null} writes 1, then only title's record.
        out.writeInt((int) collectionStats.values().stream().filter(s -> s != null).count());
        for (CollectionStatistics s : collectionStats.values()) {
            if (s != null) {
                // The name comes from the statistics object, not from the map key, and the reader
                // keys its map by this name.
                out.writeUTF(s.field());
                out.writeLong(s.maxDoc());
                out.writeLong(s.docCount());
                out.writeLong(s.sumTotalTermFreq());
                out.writeLong(s.sumDocFreq());
            }
        }
        // Only non-null values are counted and written, as for the fields.
        out.writeInt((int) termStats.values().stream().filter(s -> s != null).count());
        for (Map.Entry<Term, TermStatistics> e : termStats.entrySet()) {
            if (e.getValue() != null) {
                out.writeUTF(e.getKey().field());
                out.writeUTF(e.getKey().text());
                out.writeLong(e.getValue().docFreq());
                out.writeLong(e.getValue().totalTermFreq());
            }
        }
    }
}
