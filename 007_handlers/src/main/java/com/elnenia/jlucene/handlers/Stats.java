/*
 * Computes corpus-wide BM25 statistics for a set of query texts across one or more indexes, so
 * separately built indexes can later be scored as if they were one. The query texts are parsed
 * only to collect the fields and terms they touch. For each field the collection statistics, and
 * for each term the document and term frequencies, are summed over the searcher of every index.
 * The two resulting maps are written as RowdatStats, the same type SearchWithStats reads back from
 * its request body.
 */
package com.elnenia.jlucene.handlers;

import com.google.common.io.LittleEndianDataOutputStream;
import com.elnenia.jlucene.ColumnInfo;
import com.elnenia.jlucene.Function;
import com.elnenia.jlucene.HttpExchangeImpl;
import com.elnenia.jlucene.InputChannel;
import com.elnenia.jlucene.RowdatStats;
import com.elnenia.jlucene.S2SearcherThreadLocal;
import com.elnenia.jlucene.options.AnalyzerOptions;
import com.elnenia.jlucene.options.JLuceneOptions;
import com.elnenia.jlucene.parsers.ParserUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermStates;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermStatistics;
import org.apache.lucene.util.BytesRef;

@Function(name = "jlucene_stats")
public class Stats implements HttpHandler {


    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JLuceneOptions params = HttpExchangeImpl.getOptions(exchange);
        List<String> queriesTexts = params.getBM25Queries();
        if (queriesTexts == null || queriesTexts.isEmpty()) {
            throw new IOException("Missing queries");
        }
        List<ColumnInfo> columnInfoList = params.getFields();

        InputChannel[] auxFiles = HttpExchangeImpl.getAuxiliaryFiles(exchange);
        // Unlike the search handlers, any number of index files above zero is accepted.
        if (auxFiles == null || auxFiles.length == 0) {
            throw new IOException("Request must contain at least one index.");
        }

        HttpExchangeImpl.getLogger(exchange);

        Set<String> parsedFields = new HashSet<>();
        Set<Term> parsedTerms = new HashSet<>();
        AnalyzerOptions analyzerOptions = params.getFtsIndexOptions().getAnalyzerOptions();
        Analyzer analyzer = analyzerOptions.build(columnInfoList);
        // Fills parsedFields and parsedTerms as side effects. The sets drop duplicates, so each
        // field or term is looked up once however often the queries repeat it.
        ParserUtil.parseBM25Queries(analyzer, columnInfoList, queriesTexts, parsedFields, parsedTerms);

        // Clears any statistics that SearchWithStats set on this thread before the statistics are
        // read from the cached searchers.
        S2SearcherThreadLocal.remove();

        IndexSearcher[] searchers = new IndexSearcher[auxFiles.length];
        for (int i = 0; i < auxFiles.length; i++) {
            searchers[i] = HttpExchangeImpl.getIndexSearcherCache(exchange).getSearcher(auxFiles[i]);
        }
        Map<String, CollectionStatistics> collectionStats = collectionStatistics(searchers, parsedFields);
        Map<Term, TermStatistics> termStats = termStatistics(searchers, parsedTerms);

        writeResponse(exchange, collectionStats, termStats);
    }

    private Map<String, CollectionStatistics> collectionStatistics(IndexSearcher[] searchers, Set<String> fields) throws IOException {
        // A field with no documents in any index maps to null rather than being left out, so the
        // key set equals the parsed field set.
        Map<String, CollectionStatistics> stats = new HashMap<>(fields.size());
        for (String field : fields) {
            if (!stats.containsKey(field)) {
                stats.put(field, collectionStatistics(searchers, field));
            }
        }
        return stats;
    }

    /**
     * Sums the four counts across indexes, skipping any index that returns null for the field.
     * With two indexes whose maxDoc is 100 and 50 and whose docCount is 80 and 50, the result has
     * maxDoc 150 and docCount 130.
     */
    private CollectionStatistics collectionStatistics(IndexSearcher[] searchers, String field) throws IOException {
        long maxDoc = 0;
        long docCount = 0;
        long sumTotalTermFreq = 0;
        long sumDocFreq = 0;
        for (IndexSearcher searcher : searchers) {
            CollectionStatistics s = searcher.collectionStatistics(field);
            if (s != null) {
                maxDoc += s.maxDoc();
                docCount += s.docCount();
                sumTotalTermFreq += s.sumTotalTermFreq();
                sumDocFreq += s.sumDocFreq();
            }
        }
        // maxDoc stays 0 only when no index reported the field. That case is returned as null
        // rather than as an all-zero CollectionStatistics.
        if (maxDoc == 0) {
            return null;
        }
        return new CollectionStatistics(field, maxDoc, docCount, sumTotalTermFreq, sumDocFreq);
    }

    private Map<Term, TermStatistics> termStatistics(IndexSearcher[] searchers, Set<Term> terms) throws IOException {
        Map<Term, TermStatistics> stats = new HashMap<>(terms.size());
        for (Term t : terms) {
            if (!stats.containsKey(t)) {
                stats.put(t, termStatistics(searchers, t));
            }
        }
        return stats;
    }

    /**
     * Adds docFreq and totalTermFreq across indexes. A term found in 3 documents of one index, 0
     * of a second and 2 of a third yields docFreq 5.
     */
    private TermStatistics termStatistics(IndexSearcher[] searchers, Term fieldAndText) throws IOException {
        long docFreq = 0;
        long totalTermFreq = 0;
        for (IndexSearcher searcher : searchers) {
            // Passing true asks TermStates to gather frequency statistics, which docFreq and
            // totalTermFreq below depend on.
            TermStates states = TermStates.build(searcher, fieldAndText, true);
            // Indexes without the term are skipped, because Lucene's termStatistics does not
            // accept a docFreq of 0.
            if (states.docFreq() > 0) {
                TermStatistics s = searcher.termStatistics(fieldAndText, states.docFreq(), states.totalTermFreq());
                docFreq += s.docFreq();
                totalTermFreq += s.totalTermFreq();
            }
        }
        // The returned statistics carry only the term text, and the field stays in the map key. A
        // term missing from every index maps to null.
        return docFreq == 0 ? null : new TermStatistics(new BytesRef(fieldAndText.text()), docFreq, totalTermFreq);
    }

    private static void writeResponse(HttpExchange exchange, Map<String, CollectionStatistics> cStats, Map<Term, TermStatistics> tStats) throws IOException {
        LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(exchange.getResponseBody());
        // Serializes both maps in the RowdatStats layout that SearchWithStats parses back with its
        // RowdatStats(requestChannel) constructor.
        new RowdatStats(cStats, tStats).write(out);
        out.flush();
    }
}
