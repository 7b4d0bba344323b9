/*
 * Parses BM25 query texts against the request's columns and walks each parsed query with a
 * QueryVisitor that collects the fields and terms it uses. validateFields uses the collected
 * fields to reject fields outside the columns. parseBM25Queries fills sets from its caller, so a
 * single pass both parses the queries and records which statistics they need.
 */
package com.elnenia.jlucene.parsers;

import com.elnenia.jlucene.ColumnInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

public final class ParserUtil {

    private ParserUtil() {
    }

    /** Fails when the query names a field that is not one of the request's columns. */
    public static void validateFields(Query query, List<ColumnInfo> columns) throws ParseException {
        // A TreeSet sorts the names in the message: with columns [title], a query on zeta and body
        // reports [body, zeta].
        Set<String> unknown = new TreeSet<>();
        // The terms go into a set that is thrown away, since only the fields are checked.
        query.visit(collector(unknown, new HashSet<>()));
        for (ColumnInfo column : columns) {
            unknown.remove(column.getName());
        }
        if (!unknown.isEmpty()) {
            throw new ParseException("Unknown fields in query: " + unknown);
        }
    }

    public static List<Query> parseBM25Queries(Analyzer analyzer, List<ColumnInfo> columns, List<String> texts) throws IOException {
        // The fields and terms this collects are discarded.
        return parseBM25Queries(analyzer, columns, texts, new HashSet<>(), new HashSet<>());
    }

    /**
     * Parses each text in the classic syntax, a term without a field searched in every column, and
     * adds the fields and terms that the queries use to the two sets.
     */
    public static List<Query> parseBM25Queries(Analyzer analyzer, List<ColumnInfo> columns, List<String> texts,
            Set<String> fields, Set<Term> terms) throws IOException {
        // One parser serves every text. No search options are applied, so its default operator
        // stays OR.
        MultiFieldQueryParser parser = new MultiFieldQueryParser(
                columns.stream().map(ColumnInfo::getName).toArray(String[]::new), analyzer);
        List<Query> queries = new ArrayList<>();
        for (String text : texts) {
            try {
                Query query = parser.parse(text);
                query.visit(collector(fields, terms));
                queries.add(query);
            } catch (ParseException e) {
                // The parse error is wrapped so that the method throws only IOException. The first
                // bad text ends the loop, and no queries are returned.
                throw new IOException(e);
            }
        }
        return queries;
    }

    private static QueryVisitor collector(Set<String> fields, Set<Term> terms) {
        return new QueryVisitor() {
            @Override
            public boolean acceptField(String field) {
                fields.add(field);
                return true;
            }

            @Override
            public void consumeTerms(Query query, Term... queryTerms) {
                // The terms come after analysis, as the index stores them: with a lowercase
                // filter, title:Soup is recorded as title:soup.
                terms.addAll(Arrays.asList(queryTerms));
            }
        };
    }
}
