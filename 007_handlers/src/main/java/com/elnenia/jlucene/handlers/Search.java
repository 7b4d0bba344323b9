/*
 * Runs one query string against a single index, supplied as the request's only auxiliary file, and
 * streams the top matching documents back. The index searcher comes from a per-exchange cache
 * keyed by that file. The query is parsed with the request's analyzer and search options, checked
 * against the declared fields, then run with the request's SearchContext. Parse failures surface
 * as IOException, and the result is written through SearchResponse in little-endian form.
 */
package com.elnenia.jlucene.handlers;

import com.google.common.io.LittleEndianDataOutputStream;
import com.elnenia.jlucene.ColumnInfo;
import com.elnenia.jlucene.Function;
import com.elnenia.jlucene.HttpExchangeImpl;
import com.elnenia.jlucene.InputChannel;
import com.elnenia.jlucene.S2Searcher;
import com.elnenia.jlucene.S2SearcherThreadLocal;
import com.elnenia.jlucene.SearchContext;
import com.elnenia.jlucene.SearchResponse;
import com.elnenia.jlucene.options.AnalyzerOptions;
import com.elnenia.jlucene.options.JLuceneOptions;
import com.elnenia.jlucene.parsers.CustomParamQueryParser;
import com.elnenia.jlucene.parsers.ParserUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopFieldDocs;

@Function(name = "jlucene_search")
public class Search implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JLuceneOptions params = HttpExchangeImpl.getOptions(exchange);

        String query = params.getQuery();
        if (query == null) {
            throw new IOException("Missing query parameter");
        }

        List<ColumnInfo> columnInfoList = params.getFields();
        params.getLimit();

        InputChannel[] auxFiles = HttpExchangeImpl.getAuxiliaryFiles(exchange);
        // Exactly one index file is accepted. Zero files or several fail the request before any
        // searcher is opened.
        if (auxFiles == null || auxFiles.length != 1) {
            throw new IOException("Search request must contain one auxiliary file.");
        }
        final long start;
        final Logger logger = HttpExchangeImpl.getLogger(exchange);

        // Clears the per-thread statistics that SearchWithStats installs, so this plain search
        // does not reuse values left on the same thread by an earlier request.
        S2SearcherThreadLocal.remove();

        S2Searcher searcher = (S2Searcher) HttpExchangeImpl.getIndexSearcherCache(exchange).getSearcher(auxFiles[0]);
        AnalyzerOptions analyzerOptions = params.getFtsIndexOptions().getAnalyzerOptions();
        Analyzer analyzer = analyzerOptions.build(columnInfoList);

        // Parsing depends on both the analyzer and this index's reader, so the searcher must be
        // obtained before the parser is created.
        CustomParamQueryParser queryParser = new CustomParamQueryParser(analyzer, searcher.getIndexReader());
        SearchContext context = params.getSearchContext();

        try {

            queryParser.setSearchOptions(params.getSearchOptions());
            Query queryObj = queryParser.parse(query);
            // Rejects queries that reference fields outside the request's column list before any
            // search time is spent.
            ParserUtil.validateFields(queryObj, columnInfoList);
            start = System.currentTimeMillis();
            // Only the search itself is timed. Parsing and validation happen before start is set.
            TopFieldDocs docs = searcher.search(queryObj, context);
            long elapsed = System.currentTimeMillis() - start;

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Search for " + query + " found " + docs.scoreDocs.length + " results in " + elapsed + "ms");
            }
            writeResponse(exchange, docs, params);
        } catch (ParseException ex) {
            ex.printStackTrace();
            throw new IOException(ex);
        }
    }

    /**
     * Buffers the response body and flushes it at the end. SearchResponse chooses the layout based
     * on the request options.
     */
    private static void writeResponse(HttpExchange exchange, TopFieldDocs result, JLuceneOptions params) throws IOException {
        LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(
                new BufferedOutputStream(exchange.getResponseBody()));
        new SearchResponse(result).write(out, params);
        out.flush();
    }
}
