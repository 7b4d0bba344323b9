package org.beltemex.models.bm25;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.beltemex.models.bool.NumberRange;

/**
 * A query in Lucene syntax over one field, scored with BM25. The terms of each clause are taken
 * as a bag of words: those of a required clause must all be in a document, those of a prohibited
 * clause must not, and the others add their score where they occur. A term "lower..upper" is a
 * number range: it matches the numbers of the field from lower to upper, and with a unit term,
 * "lower..upper..unit" or "unit..lower..upper", only those 0 to 2 positions before the unit, or
 * after it when it comes first.
 */
public class BM25BooleanQuery extends Query {

	private final String field;
	private final List<Term> mustTerms = new ArrayList<Term>();
	private final List<Term> shouldTerms = new ArrayList<Term>();
	private final List<Term> notTerms = new ArrayList<Term>();
	private final List<NumberRange> mustRanges = new ArrayList<NumberRange>();
	private final List<NumberRange> shouldRanges = new ArrayList<NumberRange>();
	private final List<NumberRange> notRanges = new ArrayList<NumberRange>();

	private static final Pattern RANGE = Pattern
			.compile("(?:([A-Za-z]+)\\.\\.)?(\\d+(?:\\.\\d+)?)\\.\\.(\\d+(?:\\.\\d+)?)(?:\\.\\.([A-Za-z]+))?");

	/** A range term of the parsed query, read into its NumberRange. */
	private static class RangeQuery extends Query {
		private final NumberRange range;

		RangeQuery(NumberRange range) {
			this.range = range;
		}

		@Override
		public String toString(String field) {
			return range.toString();
		}
	}

	public BM25BooleanQuery(String query, String field, Analyzer analyzer) throws ParseException {
		this.field = field;
		Query parsed = new QueryParser(field, analyzer) {
			@Override
			protected Query getFieldQuery(String field, String queryText) throws ParseException {
				Matcher range = RANGE.matcher(queryText);
				if (!range.matches()) {
					return super.getFieldQuery(field, queryText);
				}
				String unit = range.group(1) != null ? range.group(1) : range.group(4);
				// A unit of letters is one term, or none when it is a stop word.
				TermQuery term = unit == null ? null : (TermQuery) super.getFieldQuery(field, unit);
				return new RangeQuery(new NumberRange(Double.parseDouble(range.group(2)),
						Double.parseDouble(range.group(3)), term, term != null && range.group(1) != null,
						term != null && range.group(1) == null));
			}
		}.parse(query);
		BooleanClause[] clauses = parsed instanceof BooleanQuery ? ((BooleanQuery) parsed).getClauses()
				: new BooleanClause[] { new BooleanClause(parsed, BooleanClause.Occur.SHOULD) };
		for (BooleanClause clause : clauses) {
			if (clause.getQuery() instanceof RangeQuery) {
				(clause.isRequired() ? mustRanges : clause.isProhibited() ? notRanges : shouldRanges)
						.add(((RangeQuery) clause.getQuery()).range);
				continue;
			}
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

	public List<NumberRange> getMustRanges() {
		return mustRanges;
	}

	public List<NumberRange> getShouldRanges() {
		return shouldRanges;
	}

	public List<NumberRange> getNotRanges() {
		return notRanges;
	}

	@Override
	public BM25BooleanWeight weight(Searcher searcher) throws IOException {
		return new BM25BooleanWeight(this, getSimilarity(searcher));
	}

	@Override
	public String toString(String defaultField) {
		StringBuilder result = new StringBuilder();
		append(result, "+", mustTerms, mustRanges, defaultField);
		append(result, "", shouldTerms, shouldRanges, defaultField);
		append(result, "-", notTerms, notRanges, defaultField);
		return result.toString();
	}

	private static void append(StringBuilder result, String prefix, List<Term> terms, List<NumberRange> ranges,
			String defaultField) {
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
		for (NumberRange range : ranges) {
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(prefix).append(range);
		}
	}
}
