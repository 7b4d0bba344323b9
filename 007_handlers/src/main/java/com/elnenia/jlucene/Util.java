package com.elnenia.jlucene;

import com.elnenia.jlucene.request.DocumentIterator;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.TextField;

public final class Util {

    private Util() {
    }

    /** The request's query parameters, each name with its values in order. */
    public static Map<String, List<String>> queryParameters(URI uri) {
        Map<String, List<String>> parameters = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                parameters.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
            }
        }
        return parameters;
    }

    /** The reader of the body's rows for the request parameter "format"; "tsv", the default, is the one known. */
    public static DocumentIterator getDocumentIterator(URI uri) {
        String format = queryParameters(uri).getOrDefault("format", List.of("tsv")).get(0);
        if (!format.equals("tsv")) {
            throw new IllegalArgumentException("Unknown document format: " + format);
        }
        return Util::tsvDocuments;
    }

    /**
     * One row a line of UTF-8 text: the _id number, then the columns' values in their order, all
     * separated by tabs. Empty lines are skipped.
     */
    private static Iterator<Document> tsvDocuments(HttpExchange exchange, List<ColumnInfo> columns) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return reader.lines().filter(line -> !line.isEmpty()).map(line -> {
            String[] values = line.split("\t", -1);
            Document doc = new Document();
            doc.add(new LongField(ColumnInfo.ID, Long.parseLong(values[0]), Field.Store.NO));
            for (int i = 0; i < columns.size() && i + 1 < values.length; i++) {
                doc.add(new TextField(columns.get(i).getName(), values[i + 1], Field.Store.NO));
            }
            return doc;
        }).iterator();
    }
}
