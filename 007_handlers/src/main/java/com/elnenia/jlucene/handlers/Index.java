/*
 * Builds a Lucene index in memory from the documents streamed in the request and sends the index
 * files back as the response body. The analyzer comes from the request's full-text options and
 * column list. Documents come from a DocumentIterator chosen by the request URI and are added one
 * by one, then committed. Only after the writer is closed is the in-memory directory serialized to
 * the response. Both the indexing time and the writing time are logged at FINE.
 */
package com.elnenia.jlucene.handlers;

import com.google.common.io.CountingOutputStream;
import com.elnenia.jlucene.ColumnInfo;
import com.elnenia.jlucene.Function;
import com.elnenia.jlucene.HttpExchangeImpl;
import com.elnenia.jlucene.InMemoryDirectory;
import com.elnenia.jlucene.Util;
import com.elnenia.jlucene.options.AnalyzerOptions;
import com.elnenia.jlucene.options.JLuceneOptions;
import com.elnenia.jlucene.request.DocumentIterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.LongField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortedNumericSelector;

@Function(name = "jlucene_index")
public class Index implements HttpHandler {


    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Logger logger = HttpExchangeImpl.getLogger(exchange);
        JLuceneOptions params = HttpExchangeImpl.getOptions(exchange);


        List<ColumnInfo> columnInfoList = params.getFields();

        InMemoryDirectory dir = new InMemoryDirectory();
        AnalyzerOptions analyzerOptions = params.getFtsIndexOptions().getAnalyzerOptions();
        Analyzer analyzer = analyzerOptions.build(columnInfoList);
        IndexWriterConfig conf = new IndexWriterConfig(analyzer);
        conf = conf.setUseCompoundFile(true);
        // Documents are stored in ascending order of the ID column, using the minimum value when a
        // document holds several. The compound-file setting keeps each segment in fewer files.
        conf = conf.setIndexSort(new Sort(
                LongField.newSortField(ColumnInfo.ID, false, SortedNumericSelector.Type.MIN)));
        IndexWriter writer = new IndexWriter(dir, conf);

        long rowCount = 0;
        long start = System.currentTimeMillis();
        try {
        DocumentIterator di;
        try {
            di = Util.getDocumentIterator(exchange.getRequestURI());
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        Iterator<Document> iter = di.create(exchange, columnInfoList);
        while (iter.hasNext()) {
            Document doc = iter.next();
            writer.addDocument(doc);
            rowCount++;
        }
        writer.commit();
        writer.close();
        } finally {
            if (writer.isOpen()) {
                writer.rollback();
            }
        }
        long elapsed = System.currentTimeMillis() - start;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Indexed " + rowCount + " rows in " + elapsed + "ms");
        }
        // The counting wrapper records how many bytes dir.write produced, for the log line below.
        // Buffering batches the many small writes into larger ones.
        CountingOutputStream cos = new CountingOutputStream(new BufferedOutputStream(exchange.getResponseBody()));
        start = System.currentTimeMillis();
        // Runs after close, so every committed segment file is already held in dir.
        dir.write(cos);
        cos.flush();
        elapsed = System.currentTimeMillis() - start;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Wrote " + cos.getCount() + " bytes in " + elapsed + "ms");
        }
    }
}
