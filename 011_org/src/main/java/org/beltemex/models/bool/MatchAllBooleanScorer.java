/*
 * Matches every document id from 0 to ndocs minus one, in order, each with a zero score and no
 * explanation.
 */
package org.beltemex.models.bool;

import java.io.IOException;

import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Similarity;

public class MatchAllBooleanScorer extends AbstractBooleanScorer{
	
	private int doc = -1;
	private int ndocs;
	
	public MatchAllBooleanScorer(Similarity similarity,int numDocs)
			throws IOException {
		super(similarity, null);
		ndocs = numDocs;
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
		// doc starts at -1, so with ndocs 3, successive calls yield 0, 1 and 2, and then false.
		doc++;
		if (doc<ndocs){
			return true;
		}		
		return false;
	}

	@Override
	public float score() throws IOException {
		return 0.0f;
	}

	@Override
	public boolean skipTo(int target) throws IOException {
		// Jumps straight to target whenever it is below ndocs, without comparing it to the current
		// id.
		if (target < ndocs){
			doc = target;
			return true;
		}else{
			return false;
		}		
	}
}
