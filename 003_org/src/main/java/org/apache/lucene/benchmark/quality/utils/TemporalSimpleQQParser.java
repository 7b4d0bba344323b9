package org.apache.lucene.benchmark.quality.utils;

import org.apache.lucene.benchmark.quality.QualityFilterParser;
import org.apache.lucene.benchmark.quality.QualityQuery;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.NumericRangeFilter;

/**
 * Filter parser for Benchmark quality queries.
 * Builds a numeric range filter from the "time" value of the Quality Query.
 */
public class TemporalSimpleQQParser  implements QualityFilterParser {
  
  private String qqNames[];
  private String indexField;
  
  ThreadLocal<QueryParser> queryParser = new ThreadLocal<QueryParser>();

  /** 
   * Constructor of a parser for any input fields of the Quality Query. 
   * @param qqNames name-value pair to be taken from the quality query.
   * @param indexField default index field.
   */
  public TemporalSimpleQQParser(String qqNames[], String indexField) {
    this.qqNames = qqNames;
    this.indexField = indexField;
  }
  
  /** 
   * Constructor of a parser for a single input field of the Quality Query. 
   * @param qqName name-value pair to be taken from the quality query.
   * @param indexField default index field.
   */
  public TemporalSimpleQQParser(String qqName, String indexField) {
    this(new String [] {qqName},indexField);
  }

	/**
	 * Reads only the "time" value of the quality query.
	 */
	public NumericRangeFilter<Long> parseFilter(QualityQuery qq) throws ParseException {
		String valfilter = qq.getValue("time");
		
		// "start_end" bounds of the filter range
		String dates[]=valfilter.split("_");
		// Both bounds are inclusive, e.g. "100_200" keeps 100 through 200. Malformed numbers raise
		// NumberFormatException, not ParseException.
		return NumericRangeFilter.newLongRange(indexField, Long.parseLong(dates[0]), Long.parseLong(dates[1]), true, true);
	}

}
