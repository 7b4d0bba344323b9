/*
 * Holds the child scorers that the boolean scorers share, plus a parallel flag array recording
 * whether each child still had a document after its last advance.
 */
package org.beltemex.models.bool;

import java.io.IOException;

import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;

public abstract class AbstractBooleanScorer extends Scorer {

	protected Scorer[] subScorer;

	protected boolean[] subScorerNext;

	protected AbstractBooleanScorer(Similarity similarity, Scorer[] scorer)
			throws IOException {
		super(similarity);
		subScorer = scorer;
		if (scorer != null) {
			if (scorer.length > 0) {
				subScorerNext = new boolean[subScorer.length];
			}
		}
	}

}
