package org.beltemex.models.bm25;

import java.io.IOException;

import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;

/**
 * Joins the must, should and not scorers of a BM25 query. The must scorer leads when there is
 * one, else the should scorer, else the not scorer; the not scorer drops excluded documents and
 * the should scorer adds its score on the documents it also holds.
 */
public class BM25BooleanScorer extends Scorer {

	private final Scorer must;
	private final Scorer should;
	private final Scorer not;
	private final Scorer lead;
	private boolean shouldStarted = false;
	private int doc = -1;

	public BM25BooleanScorer(Similarity similarity, Scorer must, Scorer should, Scorer not) {
		super(similarity);
		this.must = must;
		this.should = should;
		this.not = not;
		this.lead = must != null ? must : should != null ? should : not;
	}

	@Override
	public int doc() {
		return doc;
	}

	@Override
	public boolean next() throws IOException {
		while (lead != null && lead.next()) {
			doc = lead.doc();
			if (lead == not || not == null || not.skipTo(doc)) {
				return true;
			}
		}
		doc = Integer.MAX_VALUE;
		return false;
	}

	@Override
	public boolean skipTo(int target) throws IOException {
		while (doc < target && next());
		return doc == target;
	}

	@Override
	public float score() throws IOException {
		float score = lead.score();
		if (should != null && should != lead) {
			// The should scorer is primed once, then follows the lead.
			if (!shouldStarted) {
				shouldStarted = true;
				should.next();
			}
			if (should.skipTo(doc)) {
				score += should.score();
			}
		}
		return score;
	}

	@Override
	public Explanation explain(int target) throws IOException {
		return new Explanation(skipTo(target) ? score() : 0.0f, must != null ? "BM25 AND" : "BM25 OR");
	}
}
