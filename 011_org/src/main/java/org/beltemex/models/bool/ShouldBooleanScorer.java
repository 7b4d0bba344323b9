/*
 * Matches documents on which at least one child scorer sits, and scores each one as the sum of
 * those children's scores. doc holds the smallest current child id. Integer.MAX_VALUE marks both
 * the state before the first next and exhaustion. Each next advances the children on doc and takes
 * the new minimum.
 */
package org.beltemex.models.bool;

import java.io.IOException;

import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;

public class ShouldBooleanScorer extends AbstractBooleanScorer {
	
	private boolean initialized = false;
	private int doc = Integer.MAX_VALUE;

	public ShouldBooleanScorer(Similarity similarity, Scorer[] scorer)
			throws IOException {
		super(similarity, scorer);
	}

	@Override
	public int doc() {
		return doc;
	}

	@Override
	public Explanation explain(int doc) throws IOException {
		// skipTo returns true only on an exact landing, so documents absent from every child yield
		// null.
		if (!skipTo(doc)){
			return null;
		}
		Explanation result = new Explanation();
		result.setDescription("OR");
		float value = 0.0f;
		for (int i = 0;i<subScorer.length;i++){
			if (subScorer[i].doc() == doc){
				Explanation detail = subScorer[i].explain(doc);
				result.addDetail(detail);
				value += detail.getValue();
			}			
		}
		result.setValue(value);
		return result;
	}

	@Override
	public boolean next() throws IOException {
		
		if (! initialized){
			initialized = true;
			return init();	
		}else {
			// Example: children at 3 and 7 with doc 3; the first advances to 9, so the minimum and
			// new doc is 7.
			int min = Integer.MAX_VALUE;
			for (int i = 0;i<subScorer.length;i++){
				if (subScorerNext[i]){
					if (subScorer[i].doc() == doc){
						subScorerNext[i] = subScorer[i].next();
					}
					if (subScorerNext[i] && subScorer[i].doc() < min){
						min = subScorer[i].doc();
					}
				}			
			}
			doc = min;
		}
		if (doc != Integer.MAX_VALUE){
			return true;	
		}else {
			return false;
		}		
	}

	@Override
	public boolean skipTo(int target) throws IOException {
		// Priming first keeps the MAX_VALUE start from looking past every target.
		if (!initialized){
			next();
		}
		while (doc()<target && next());
		if (doc()==target){
			return true;
		}
		return false;
	}

	@Override
	public float score() throws IOException {
		double result = 0.0;
		for (int i=0;i<subScorer.length;i++){
			if (subScorer[i].doc()==doc){
				result += subScorer[i].score();
			}
		}
		return (float)result;
	}
	
	private boolean init() throws IOException{
		
		// Takes the smallest first id among the children that have one; returns false when all are
		// empty, leaving doc at MAX_VALUE.
		boolean result = false;
		for (int i = 0;i<subScorer.length;i++){
			subScorerNext[i] = subScorer[i].next();
			if (subScorerNext[i] && subScorer[i].doc()<doc){
				doc = subScorer[i].doc();
				result = true;
			}
		}
		return result;
	}

}
