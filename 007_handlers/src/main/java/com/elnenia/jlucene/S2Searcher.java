/*
 * Scores queries on one index, taking each field's and term's statistics from
 * S2SearcherThreadLocal when it holds them for the calling thread. Lucene calls the two overrides
 * while it builds the scoring weights. Statistics therefore apply only when they are set on the
 * thread that runs the search.
 */
package com.elnenia.jlucene;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermStatistics;
import org.apache.lucene.search.TopFieldDocs;

/**
 * Searches one index, scoring with the statistics that S2SearcherThreadLocal holds for this thread
 * where it holds them, and with the index's own otherwise.
 */
public class S2Searcher extends IndexSearcher {

    public S2Searcher(IndexReader reader) {
        super(reader);
    }

    public TopFieldDocs search(Query query, SearchContext context) throws IOException {
        // The final true makes Lucene compute scores although the hits are sorted, so each hit
        // carries the score.
        return search(query, context.getLimit(), context.getSort(), true);
    }

    @Override
    public CollectionStatistics collectionStatistics(String field) throws IOException {
        CollectionStatistics stats = S2SearcherThreadLocal.getCollectionStatistics(field);
        // A field missing from the thread's map falls back to the reader's own figures, so one
        // query can mix both sources.
        return stats != null ? stats : super.collectionStatistics(field);
    }

    @Override
    public TermStatistics termStatistics(Term term, int docFreq, long totalTermFreq) throws IOException {
        TermStatistics stats = S2SearcherThreadLocal.getTermStatistics(term);
        // The same fallback holds per term: a term missing from the map is scored with this
        // index's docFreq and totalTermFreq.
        return stats != null ? stats : super.termStatistics(term, docFreq, totalTermFreq);
    }
}
