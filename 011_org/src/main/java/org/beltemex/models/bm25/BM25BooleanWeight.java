package org.beltemex.models.bm25;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.Weight;
import org.beltemex.models.bool.MatchAllBooleanScorer;
import org.beltemex.models.bool.MustBooleanScorer;
import org.beltemex.models.bool.NotBooleanScorer;
import org.beltemex.models.bool.NumberBooleanScorer;
import org.beltemex.models.bool.NumberRange;
import org.beltemex.models.bool.ShouldBooleanScorer;

/**
 * Builds the BM25 scorers of a BM25BooleanQuery for one index. BM25 scores are not normalised, so
 * the weight is always 1.
 */
public class BM25BooleanWeight implements Weight {

	private final BM25BooleanQuery query;
	private final Similarity similarity;

	public BM25BooleanWeight(BM25BooleanQuery query, Similarity similarity) {
		this.query = query;
		this.similarity = similarity;
	}

	public Query getQuery() {
		return query;
	}

	public float getValue() {
		return 1.0f;
	}

	public float sumOfSquaredWeights() {
		return 1.0f;
	}

	public void normalize(float norm) {
	}

	private Scorer[] scorers(IndexReader reader, List<Term> terms, List<NumberRange> ranges) throws IOException {
		Scorer[] scorers = new Scorer[terms.size() + ranges.size()];
		for (int i = 0; i < terms.size(); i++) {
			scorers[i] = new BM25TermScorer(reader, terms.get(i), similarity);
		}
		for (int i = 0; i < ranges.size(); i++) {
			scorers[terms.size() + i] = rangeScorer(reader, ranges.get(i));
		}
		return scorers;
	}

	/**
	 * A range and its unit term, if it has one, on the documents holding both, scoring the sum.
	 */
	private Scorer rangeScorer(IndexReader reader, NumberRange range) throws IOException {
		Scorer numbers = new BM25RangeScorer(reader, range, similarity);
		return new NumberBooleanScorer(similarity, range.getTermQuery() == null ? new Scorer[] { numbers }
				: new Scorer[] { new BM25TermScorer(reader, range.getTermQuery().getTerm(), similarity), numbers });
	}

	public BM25BooleanScorer scorer(IndexReader reader) throws IOException {
		Scorer[] mustScorers = scorers(reader, query.getMustTerms(), query.getMustRanges());
		Scorer[] shouldScorers = scorers(reader, query.getShouldTerms(), query.getShouldRanges());
		Scorer[] notScorers = scorers(reader, query.getNotTerms(), query.getNotRanges());
		Scorer must = mustScorers.length == 0 ? null : new MustBooleanScorer(similarity, mustScorers);
		Scorer should = shouldScorers.length == 0 ? null : new ShouldBooleanScorer(similarity, shouldScorers);
		Scorer not = notScorers.length == 0 ? null : new NotBooleanScorer(similarity, notScorers, reader.maxDoc());
		if (must == null && should == null && not != null) {
			// With no must or should clause every document is a candidate, and the not clause keeps
			// those it does not exclude, each scoring its 1.
			must = new MustBooleanScorer(similarity, new Scorer[] { new MatchAllBooleanScorer(similarity,
					reader.maxDoc()), not });
			not = null;
		}
		return new BM25BooleanScorer(similarity, must, should, not);
	}

	/**
	 * The document's score, with one detail for each must and should term of the query, then one
	 * for each must and should range.
	 */
	public BM25Explanation explain(IndexReader reader, int doc) throws IOException {
		BM25BooleanScorer scorer = scorer(reader);
		boolean match = scorer.skipTo(doc);
		BM25Explanation result = new BM25Explanation(match ? scorer.score() : 0.0f, match ? "BM25, sum of:"
				: "no match");
		List<Term> terms = new ArrayList<Term>(query.getMustTerms());
		terms.addAll(query.getShouldTerms());
		for (Term term : terms) {
			result.addDetail(new BM25TermScorer(reader, term, similarity).explain(doc));
		}
		List<NumberRange> ranges = new ArrayList<NumberRange>(query.getMustRanges());
		ranges.addAll(query.getShouldRanges());
		for (NumberRange range : ranges) {
			Explanation detail = rangeScorer(reader, range).explain(doc);
			result.addDetail(detail != null ? detail : new Explanation(0.0f, "no " + range));
		}
		return result;
	}
}
