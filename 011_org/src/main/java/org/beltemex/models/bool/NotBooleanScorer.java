/*
 * Matches each document id below numDocs that no child scorer contains, all with score 1. The
 * constructor advances every child once. next then steps through ids one at a time and advances a
 * child whenever it sits on the current id.
 */
package org.beltemex.models.bool;

import java.io.IOException;

import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;

public class NotBooleanScorer extends AbstractBooleanScorer{
	private int doc = -1;
	private int numDocs ;
	
	public NotBooleanScorer(Similarity similarity,
							Scorer[] scorer,
							int numDocs) throws IOException{
		super(similarity,scorer);
		this.numDocs = numDocs;
		for (int i = 0;i<subScorer.length;i++){
			subScorerNext[i] = subScorer[i].next();
		}
	}

	@Override
	public int doc() {
		return doc;
	}

	@Override
	public Explanation explain(int doc) throws IOException {
		return null;
	}

	@Override
	public boolean next() throws IOException {
		
		while (doc<numDocs-1){
			doc++;
			int count = 0;
			// count tallies the children that are not on the id; a child on it advances and resets
			// count, so the id is accepted only if no child holds it.
			for (int i = 0;i<subScorer.length;i++){
				if (subScorerNext[i]){
					if (subScorer[i].doc() != doc){
						count++;
					}else{
						subScorerNext[i] = subScorer[i].next();
						count = 0;
					}
				}else {
					count++;
				}
				if (count == subScorer.length){
					return true;
				}
			}			
		}
		// Past the last id, so skipTo cannot accept a rejected last doc.
		doc = numDocs;
		return false;
	}

	@Override
	public float score() throws IOException {
		return 1.0f;
	}

	@Override
	public boolean skipTo(int target) throws IOException {
		while (doc()<target && next());
		// Accepts only an exact landing on target.
		if (doc()==target){
			return true;
		}
		return false;
	}
}
