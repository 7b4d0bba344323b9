package com.elnenia.jlucene;

import com.elnenia.jlucene.options.JLuceneOptions;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.IOException;

import org.apache.lucene.search.FieldDoc;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopFieldDocs;

/**
 * Search results as a response body, little-endian: for each query in order, the number of hits,
 * then per hit, best first, its _id (long) and score (float).
 */
public class SearchResponse {
    private final TopFieldDocs[] results;

    public SearchResponse(TopFieldDocs result) {
        this(new TopFieldDocs[] {result});
    }

    public SearchResponse(TopFieldDocs[] results) {
        this.results = results;
    }

    /** The layout is the same for every request; params are the request's options. */
    public void write(LittleEndianDataOutputStream out, JLuceneOptions params) throws IOException {
        for (TopFieldDocs docs : results) {
            out.writeInt(docs.scoreDocs.length);
            for (ScoreDoc hit : docs.scoreDocs) {
                // The sort is SearchContext's: score, then _id.
                out.writeLong((Long) ((FieldDoc) hit).fields[1]);
                out.writeFloat(hit.score);
            }
        }
    }
}
