package com.elnenia.jlucene.options;

import com.elnenia.jlucene.ColumnInfo;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.custom.CustomAnalyzer;

/**
 * The analyzer of the full-text index: a tokenizer and token filters by their Lucene names
 * (request parameters "tokenizer", default standard, and "filters", comma-separated, default
 * lowercase). An unknown name fails the build with IllegalArgumentException.
 */
public class AnalyzerOptions {
    private final String tokenizer;
    private final List<String> filters;

    public AnalyzerOptions(String tokenizer, List<String> filters) {
        this.tokenizer = tokenizer;
        this.filters = filters;
    }

    /** @param columns the request's columns, or null where only the options are checked; all are analysed alike */
    public Analyzer build(List<ColumnInfo> columns) throws IOException {
        CustomAnalyzer.Builder builder = CustomAnalyzer.builder().withTokenizer(tokenizer);
        for (String filter : filters) {
            builder.addTokenFilter(filter);
        }
        return builder.build();
    }
}
