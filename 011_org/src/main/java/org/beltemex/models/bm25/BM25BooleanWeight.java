package org.beltemex.models.bm25;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.Weight;
import org.beltemex.models.bool.MustBooleanScorer;
import org.beltemex.models.bool.NotBooleanScorer;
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

	private Scorer[] termScorers(IndexReader reader, List<Term> terms) throws IOException {
		Scorer[] scorers = new Scorer[terms.size()];
		for (int i = 0; i < scorers.length; i++) {
			scorers[i] = new BM25TermScorer(reader, terms.get(i), similarity);
		}
		return scorers;
	}

	public BM25BooleanScorer scorer(IndexReader reader) throws IOException {
		Scorer must = query.getMustTerms().isEmpty() ? null
				: new MustBooleanScorer(similarity, termScorers(reader, query.getMustTerms()));
		Scorer should = query.getShouldTerms().isEmpty() ? null
				: new ShouldBooleanScorer(similarity, termScorers(reader, query.getShouldTerms()));
		Scorer not = query.getNotTerms().isEmpty() ? null
				: new NotBooleanScorer(similarity, termScorers(reader, query.getNotTerms()), reader.maxDoc());
		return new BM25BooleanScorer(similarity, must, should, not);
	}

	/**
	 * The document's score, with one detail for each must and should term of the query.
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
		return result;
	}
}
