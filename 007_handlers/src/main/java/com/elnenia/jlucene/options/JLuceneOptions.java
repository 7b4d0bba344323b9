/*
 * Reads a request's options from its parsed query parameters. Nothing is parsed ahead of time:
 * each getter looks up its parameter when called, applies the default and builds a value object. A
 * malformed value therefore fails only when its getter runs. Single-valued options take the first
 * value given.
 */
package com.elnenia.jlucene.options;

import com.elnenia.jlucene.ColumnInfo;
import com.elnenia.jlucene.SearchContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.queryparser.classic.QueryParser;

/**
 * A request's options, from its query parameters: fields (comma-separated column names), query,
 * bm25 (one a query, repeated), limit (default 10; repeated, the i-th is that of the i-th bm25
 * query), tokenizer and filters (see AnalyzerOptions) and operator (OR, the default, or AND).
 */
public class JLuceneOptions {
    private static final int DEFAULT_LIMIT = 10;

    /**
     * Each name maps to its values in request order. The map is only read here.
     */
    private final Map<String, List<String>> parameters;

    public JLuceneOptions(Map<String, List<String>> parameters) {
        this.parameters = parameters;
    }

    /**
     * Takes the first of repeated values: limit=5&limit=7 gives 5.
     */
    private String get(String name, String defaultValue) {
        List<String> values = parameters.get(name);
        return values == null ? defaultValue : values.get(0);
    }

    /**
     * Drops blank items and trims the rest: " title, ,body" gives [title, body], and an empty
     * string gives an empty list.
     */
    private static List<String> split(String value) {
        List<String> items = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.isBlank()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    public List<ColumnInfo> getFields() {
        List<ColumnInfo> columns = new ArrayList<>();
        // Without a fields parameter the list is empty.
        for (String name : split(get("fields", ""))) {
            columns.add(new ColumnInfo(name));
        }
        return columns;
    }

    public String getQuery() {
        return get("query", null);
    }

    /**
     * Returns null, not an empty list, when no bm25 parameter was given.
     */
    public List<String> getBM25Queries() {
        return parameters.get("bm25");
    }

    public int getLimit() {
        // A limit that is not a number throws NumberFormatException.
        return Integer.parseInt(get("limit", String.valueOf(DEFAULT_LIMIT)));
    }

    public SearchContext getSearchContext() {
        return new SearchContext(getLimit());
    }

    /**
     * Takes the limit at position query, or else the first limit or 10. With limit=10&limit=1,
     * query 0 gets 10, query 1 gets 1 and query 2 falls back to the first limit, 10.
     */
    public SearchContext getSearchContext(int query) {
        List<String> limits = parameters.get("limit");
        return limits != null && query < limits.size() ? new SearchContext(Integer.parseInt(limits.get(query)))
                : getSearchContext();
    }

    public FtsIndexOptions getFtsIndexOptions() {
        // filters=lowercase,porterstem becomes [lowercase, porterstem], and an empty filters value
        // gives no filters at all.
        return new FtsIndexOptions(new AnalyzerOptions(get("tokenizer", "standard"), split(get("filters", "lowercase"))));
    }

    public SearchOptions getSearchOptions() {
        // The value is upper-cased, so "and" works. Any value other than OR or AND makes valueOf
        // throw IllegalArgumentException.
        return new SearchOptions(QueryParser.Operator.valueOf(get("operator", "OR").toUpperCase(Locale.ROOT)));
    }

    /** How the full-text index is built. */
    public static class FtsIndexOptions {
        private final AnalyzerOptions analyzerOptions;

        FtsIndexOptions(AnalyzerOptions analyzerOptions) {
            this.analyzerOptions = analyzerOptions;
        }

        public AnalyzerOptions getAnalyzerOptions() {
            return analyzerOptions;
        }
    }

    /** How a query string is parsed. */
    public static class SearchOptions {
        private final QueryParser.Operator defaultOperator;

        SearchOptions(QueryParser.Operator defaultOperator) {
            this.defaultOperator = defaultOperator;
        }

        public QueryParser.Operator getDefaultOperator() {
            return defaultOperator;
        }
    }
}
