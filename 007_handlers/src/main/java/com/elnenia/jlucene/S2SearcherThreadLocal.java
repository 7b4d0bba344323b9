/*
 * Holds two statistics maps per thread, so S2Searcher can read them inside Lucene's scoring calls
 * without any extra parameter. set stores both maps, the package-private getters look up one entry
 * each, and remove clears both.
 */
package com.elnenia.jlucene;

import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.TermStatistics;

/**
 * The collection and term statistics that {@link S2Searcher} scores with on the current thread, in
 * place of its own index's.
 */
public final class S2SearcherThreadLocal {
    private static final ThreadLocal<Map<String, CollectionStatistics>> COLLECTION_STATS = new ThreadLocal<>();
    private static final ThreadLocal<Map<Term, TermStatistics>> TERM_STATS = new ThreadLocal<>();

    private S2SearcherThreadLocal() {
    }

    /**
     * Either map may be null. Lookups in a null map return null, and the searcher then uses its
     * own statistics.
     */
    public static void set(Map<String, CollectionStatistics> collectionStats, Map<Term, TermStatistics> termStats) {
        COLLECTION_STATS.set(collectionStats);
        TERM_STATS.set(termStats);
    }

    /**
     * Clears both maps. Without it, a thread that is reused keeps serving these maps to later
     * searches.
     */
    public static void remove() {
        COLLECTION_STATS.remove();
        TERM_STATS.remove();
    }

    static CollectionStatistics getCollectionStatistics(String field) {
        Map<String, CollectionStatistics> stats = COLLECTION_STATS.get();
        return stats == null ? null : stats.get(field);
    }

    static TermStatistics getTermStatistics(Term term) {
        Map<Term, TermStatistics> stats = TERM_STATS.get();
        return stats == null ? null : stats.get(term);
    }
}
