package com.elnenia.jlucene.parsers;

import com.elnenia.jlucene.options.JLuceneOptions.SearchOptions;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;

/**
 * The classic query syntax; a term without a field is searched in every indexed field of the
 * searched index, and the request's search options set the default operator.
 */
public class CustomParamQueryParser extends MultiFieldQueryParser {

    public CustomParamQueryParser(Analyzer analyzer, IndexReader reader) {
        super(FieldInfos.getIndexedFields(reader).toArray(new String[0]), analyzer);
    }

    public void setSearchOptions(SearchOptions options) {
        setDefaultOperator(options.getDefaultOperator());
    }
}
