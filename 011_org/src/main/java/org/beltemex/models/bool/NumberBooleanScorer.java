/*
 * Matches documents on which every child scorer sits, using the same leapfrog traversal as
 * MustBooleanScorer. The first next primes each child; children behind the candidate then advance,
 * and a child landing beyond it raises the candidate. The score is the sum of the children's
 * scores on the current id, and iteration stops once any child is exhausted.
 */
package org.beltemex.models.bool;

import java.io.IOException;

import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;

public class NumberBooleanScorer extends AbstractBooleanScorer {
	
	private boolean initialized = false;
	private int doc = -1;
	

	public NumberBooleanScorer(Similarity similarity, Scorer[] scorer)
			throws IOException {
		super(similarity, scorer);
	}

	@Override
	public int doc() {
		return doc;
	}

	@Override
	public Explanation explain(int doc) throws IOException {
		// skipTo advances this scorer, so explaining a document moves the iteration position.
		if (!skipTo(doc) || doc() != doc){
			return null;
		}
		Explanation result = new Explanation();
		result.setDescription("AND");
		float value = 0.0f;
		for (int i = 0;i<subScorer.length;i++){
			Explanation detail = subScorer[i].explain(doc);
			result.addDetail(detail);
			value += detail.getValue();
		}
		result.setValue(value);
		return result;
	}

	private boolean init() throws IOException{
		for (int i=0;i<subScorer.length;i++){
			subScorerNext[i] = subScorer[i].next();
			if (subScorerNext[i] && subScorer[i].doc() > doc){
				doc = subScorer[i].doc();
			}
		}
		return false;
	}
	
	@Override
	public boolean next() throws IOException {
		if (initialized){
			// After a match, the children on doc advance and the largest new id becomes the next
			// candidate, or -1 if none has one left.
			int max = -1;
			for (int i=0;i<subScorer.length;i++){
				if (subScorerNext[i] && subScorer[i].doc() == doc){
					subScorerNext[i] = subScorer[i].next();
					if (subScorerNext[i] && subScorer[i].doc() > max){
						max = subScorer[i].doc();						
					}
				}
			}
			//update current doc
			doc = max;
		}else {
			init();
			initialized = true;
		}

		while (true){
			int count = 0;
			boolean more = true;
			for (int i = 0;i<subScorer.length && more;i++){
				if (!subScorerNext[i]){
					return false;
				}
				if (subScorer[i].doc() == doc){
					count++;
				}
				// A child behind the candidate moves one step; if it overshoots, for example from
				// 3 to 8 against candidate 5, the candidate becomes 8 and the scan restarts.
				if (subScorer[i].doc() < doc){
					subScorerNext[i] = subScorer[i].next();
					if (subScorerNext[i] && subScorer[i].doc() > doc){
						doc = subScorer[i].doc();						
						more = false;
						count = 0;
					}
				}
				if (count == subScorer.length){					
					return true;
				}
			}
		}
	}

	@Override
	public float score() throws IOException {
		double result = 0.0;
		for (int i=0;i<subScorer.length;i++){
			if (subScorer[i].doc()==doc){
				result = subScorer[i].score() + result;
			}
		}
		return (float)result;
	}

	@Override
	public boolean skipTo(int target) throws IOException {
		// Returns false as soon as next runs out; otherwise it is true once doc is at or past
		// target.
		while (doc()<target){
			if (!next()){
				return false;
			}
		}
		return true;
	}
}
