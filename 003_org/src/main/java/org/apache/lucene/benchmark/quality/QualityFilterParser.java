/*
 * Turns a quality query into a long-valued numeric range filter that limits results by time.
 */
package org.apache.lucene.benchmark.quality;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.NumericRangeFilter;

public interface QualityFilterParser {
	public NumericRangeFilter<Long> parseFilter(QualityQuery qq) throws ParseException;

	
}
