/*
 * Runs several BM25 queries against one index, scoring with collection and term statistics
 * supplied by the caller rather than only those of that index. The request body is read as
 * RowdatStats, the type the stats handler writes, and its two maps are placed in
 * S2SearcherThreadLocal while the searches run. Each query text is parsed with the request's
 * analyzer and searched with its own SearchContext. All results are then written together in query
 * order.
 */
package com.elnenia.jlucene.handlers;

import com.google.common.io.LittleEndianDataOutputStream;
import com.elnenia.jlucene.ColumnInfo;
import com.elnenia.jlucene.Function;
import com.elnenia.jlucene.HttpExchangeImpl;
import com.elnenia.jlucene.InputChannel;
import com.elnenia.jlucene.RowdatStats;
import com.elnenia.jlucene.S2Searcher;
import com.elnenia.jlucene.S2SearcherThreadLocal;
import com.elnenia.jlucene.SearchResponse;
import com.elnenia.jlucene.options.AnalyzerOptions;
import com.elnenia.jlucene.options.JLuceneOptions;
import com.elnenia.jlucene.parsers.ParserUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.CollectionStatistics;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermStatistics;
import org.apache.lucene.search.TopFieldDocs;

@Function(name = "jlucene_search_with_stats")
public class SearchWithStats implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Logger logger = HttpExchangeImpl.getLogger(exchange);

        JLuceneOptions params = HttpExchangeImpl.getOptions(exchange);


        List<String> queryTexts = params.getBM25Queries();
        if (queryTexts == null || queryTexts.isEmpty()) {
            throw new IOException("Missing queries");
        }

        List<ColumnInfo> columnInfoList = params.getFields();

        // The raw request body carries the serialized statistics, not the queries. The query texts
        // come from the options.
        FileChannel requestChannel = HttpExchangeImpl.getRequestChannel(exchange);

        InputChannel[] auxFiles = HttpExchangeImpl.getAuxiliaryFiles(exchange);
        if (auxFiles == null || auxFiles.length != 1) {
            throw new IOException("Search request must contain one auxiliary file.");
        }

        AnalyzerOptions analyzerOptions = params.getFtsIndexOptions().getAnalyzerOptions();
        Analyzer analyzer = analyzerOptions.build(columnInfoList);
        // Produces one Query per text in the same order, so index i links a query text, its Query,
        // its search context and its result.
        List<Query> queries = ParserUtil.parseBM25Queries(analyzer, columnInfoList, queryTexts);
        RowdatStats rowdatStats = new RowdatStats(requestChannel);

        Map<String, CollectionStatistics> cStats = rowdatStats.getCollectionStats();
        Map<Term, TermStatistics> tStats = rowdatStats.getTermStats();
        // Set before the searcher is fetched and used. It is removed in the finally block, so the
        // statistics do not outlive this request on the thread, even when a search or the response
        // write throws.
        S2SearcherThreadLocal.set(cStats, tStats);

        try {

            S2Searcher searcher = (S2Searcher) HttpExchangeImpl.getIndexSearcherCache(exchange).getSearcher(auxFiles[0]);
            TopFieldDocs[] results = new TopFieldDocs[queries.size()];

            for (int i = 0; i < queries.size(); i++) {
                long start = System.currentTimeMillis();
                // getSearchContext(i) supplies per-query settings, so the option list must line up
                // with the query list. For two queries, contexts 0 and 1 are used.
                TopFieldDocs docs = searcher.search(queries.get(i), params.getSearchContext(i));

                long elapsed = System.currentTimeMillis() - start;

                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Search for " + queries.get(i) + " found " + docs.scoreDocs.length + " results in " + elapsed + "ms");
                }
                // results keeps query order, and SearchResponse receives the whole array at once.
                results[i] = docs;
            }
            writeResponse(exchange, results, params);
        } finally {
            S2SearcherThreadLocal.remove();
        }
    }

    private static void writeResponse(HttpExchange exchange, TopFieldDocs[] results, JLuceneOptions params) throws IOException {
        // Writes go straight to the response body with no buffering wrapper, and the stream is
        // flushed after SearchResponse finishes.
        LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(exchange.getResponseBody());
        new SearchResponse(results).write(out, params);
        out.flush();
    }
}
