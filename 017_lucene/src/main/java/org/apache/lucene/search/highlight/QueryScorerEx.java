package org.apache.lucene.search.highlight;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Query;

/**
 * The scorer {@link HighlighterEx} creates for one document: a {@link QueryScorer} over the
 * query's terms in the field, weighted by their IDF in the reader, that analyses no more than
 * maxDocCharsToAnalyze characters. The fragments come from the text passed to the highlighter, so
 * the document number selects nothing here.
 */
public class QueryScorerEx extends QueryScorer {

	public QueryScorerEx(Query query, String field, IndexReader reader, int docNum, int maxDocCharsToAnalyze) {
		super(query, reader, field);
		setMaxDocCharsToAnalyze(maxDocCharsToAnalyze);
	}
}
