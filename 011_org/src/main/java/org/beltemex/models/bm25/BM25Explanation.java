package org.beltemex.models.bm25;

import org.apache.lucene.search.Explanation;

/**
 * A BM25 explanation with one detail per query term, in the query's order.
 */
public class BM25Explanation extends Explanation {

	public BM25Explanation(float value, String description) {
		super(value, description);
	}

	/**
	 * The term scores as numbered features, for example "1:0.53 2:0.0 3:1.2".
	 */
	public String toFeatures() {
		StringBuilder features = new StringBuilder();
		Explanation[] details = getDetails();
		for (int i = 0; details != null && i < details.length; i++) {
			if (i > 0) {
				features.append(' ');
			}
			features.append(i + 1).append(':').append(details[i].getValue());
		}
		return features.toString();
	}
}
