package org.beltemex.models.bm25;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;

/**
 * A query in Lucene syntax over one field, scored with BM25. The terms of each clause are taken
 * as a bag of words: those of a required clause must all be in a document, those of a prohibited
 * clause must not, and the others add their score where they occur.
 */
public class BM25BooleanQuery extends Query {

	private final String field;
	private final List<Term> mustTerms = new ArrayList<Term>();
	private final List<Term> shouldTerms = new ArrayList<Term>();
	private final List<Term> notTerms = new ArrayList<Term>();

	public BM25BooleanQuery(String query, String field, Analyzer analyzer) throws ParseException {
		this.field = field;
		Query parsed = new QueryParser(field, analyzer).parse(query);
		BooleanClause[] clauses = parsed instanceof BooleanQuery ? ((BooleanQuery) parsed).getClauses()
				: new BooleanClause[] { new BooleanClause(parsed, BooleanClause.Occur.SHOULD) };
		for (BooleanClause clause : clauses) {
			List<Term> terms = clause.isRequired() ? mustTerms : clause.isProhibited() ? notTerms : shouldTerms;
			Set<?> clauseTerms = new HashSet<Object>();
			clause.getQuery().extractTerms(clauseTerms);
			for (Object term : clauseTerms) {
				if (!terms.contains(term)) {
					terms.add((Term) term);
				}
			}
		}
	}

	public List<Term> getMustTerms() {
		return mustTerms;
	}

	public List<Term> getShouldTerms() {
		return shouldTerms;
	}

	public List<Term> getNotTerms() {
		return notTerms;
	}

	@Override
	public BM25BooleanWeight weight(Searcher searcher) throws IOException {
		return new BM25BooleanWeight(this, getSimilarity(searcher));
	}

	@Override
	public String toString(String defaultField) {
		StringBuilder result = new StringBuilder();
		append(result, "+", mustTerms, defaultField);
		append(result, "", shouldTerms, defaultField);
		append(result, "-", notTerms, defaultField);
		return result.toString();
	}

	private static void append(StringBuilder result, String prefix, List<Term> terms, String defaultField) {
		for (Term term : terms) {
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(prefix);
			if (!term.field().equals(defaultField)) {
				result.append(term.field()).append(':');
			}
			result.append(term.text());
		}
	}
}
