package org.beltemex.models.bm25;

import java.util.HashMap;

/**
 * BM25 constants and the average length of each field, set before a query is run.
 */
public class BM25Parameters {

	/** Term frequency saturation. */
	public static final float K1 = 1.2f;

	/** Weight of the length normalisation. */
	public static final float B = 0.75f;

	private static HashMap<String, Float> averageLength = new HashMap<String, Float>();

	public static void setAverageLength(String field, float length) {
		averageLength.put(field, length);
	}

	/**
	 * A field whose average was never set counts as 1 token long.
	 */
	public static float getAverageLength(String field) {
		Float length = averageLength.get(field);
		return length == null ? 1.0f : length;
	}
}
