package com.elnenia.jlucene.request;

import com.elnenia.jlucene.ColumnInfo;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;

/**
 * Turns the rows in a request body into the documents to index.
 */
public interface DocumentIterator {
    Iterator<Document> create(HttpExchange exchange, List<ColumnInfo> columns) throws IOException;
}
