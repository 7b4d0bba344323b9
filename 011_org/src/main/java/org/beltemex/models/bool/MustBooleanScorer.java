/*
 * Matches only documents on which every child scorer sits, and scores each one as the sum of the
 * children's scores. The first call to next primes the children; after that, the children
 * leapfrog. A child behind the candidate id advances, and a child that lands beyond it raises the
 * candidate and restarts the scan. Iteration ends as soon as any child runs out, and explain and
 * skipTo move the same position forward.
 */
package org.beltemex.models.bool;

import java.io.IOException;

import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;

public class MustBooleanScorer extends AbstractBooleanScorer{
	
	private boolean initialized = false;
	private int doc = -1;
	
	public MustBooleanScorer(Similarity similarity,Scorer[] scorer) throws IOException{
		super(similarity,scorer);
	}

	@Override
	public int doc() {
		return doc;
	}

	@Override
	public Explanation explain(int doc) throws IOException {
		// Goes through skipTo, so it advances this scorer and yields null unless it lands exactly
		// on doc.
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

	/**
	 * Advances each child once and sets doc to the largest first id found; the returned value is
	 * always false.
	 */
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
			// After a match, the children on doc advance and the new candidate is their largest
			// id; for example, children moving from 4 to 7 and 9 give 9.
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

		// count reaches the number of children only when all of them sit on the candidate in one
		// pass. Example: children at 3 and 5 with candidate 5; the first advances to 8, so the
		// candidate becomes 8 and counting restarts.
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
		// Calls next until doc reaches target, and is true when it lands at or past target.
		boolean more = true;
		while (doc()<target && (more = next()));
		if (more && doc()>=target){
			return true;
		}		
		return false;
	}

}
