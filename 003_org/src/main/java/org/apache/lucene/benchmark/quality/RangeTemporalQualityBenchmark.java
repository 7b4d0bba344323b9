package org.apache.lucene.benchmark.quality;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.lucene.benchmark.quality.utils.DocNameExtractor;
import org.apache.lucene.benchmark.quality.utils.SubmissionReport;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeFilter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

/**
 * Run search quality benchmark.
 */
public class RangeTemporalQualityBenchmark {

	protected QualityQuery qualityQueries[];

	protected QualityQueryParser qqParser;

	protected IndexSearcher searcher;

	protected String docNameField;

	protected String rangeNameField;

	private int maxQueries = Integer.MAX_VALUE;

	private int maxResults = 1000;
	
	/**
	 * Divisor applied to every bound in GetLength before lengths are computed, using integer
	 * division.
	 */
	private long N = 1000;

	private QualityFilterParser fparser;
	
  /**
   * Multiplies the document length in the denominator of GetTemporalScore.
   */
  float querylength;

	
	Map<String,Float> results = new HashMap<>();
	String name;
	String querydate;
	int qid;
	/**
	 * Query interval bounds; GetTemporalScore clips the document bounds to these.
	 */
	long querystartlower, querystartupper,queryendlower, queryendupper;

	/**
	 * Constructor of RangeTemporalQualityBenchmark.
	 * 
	 * @param qqs
	 *            quality queries to run.
	 * @param qqParser
	 *            parser for turning QualityQueries into Lucene Queries.
	 * @param searcher
	 *            index to be searched.
	 * @param docNameField
	 *            name of field containing the document name. This allows to
	 *            extract the doc name from search results, and is important for
	 *            judging the results.
	 * @throws IOException 
	 */
	public RangeTemporalQualityBenchmark(QualityQuery qqs[], QualityQueryParser qqParser, IndexSearcher searcher, String docNameField, String rangeNameField,QualityFilterParser fparser,String name) throws IOException {
		this.qualityQueries = qqs;
		this.qqParser = qqParser;
		this.searcher = searcher;
		this.fparser = fparser;
		this.docNameField = docNameField;
		this.rangeNameField=rangeNameField;
		this.name=name;
	}

	/**
	 * Replaces only the query parser; the searcher, filter parser and run name are kept.
	 */
	public void UpdateFieds(QualityQueryParser qqParser){
		this.qqParser = qqParser;
	}


	/**
	 * Run the quality benchmark.
	 * 
	 * @param judge
	 *            the judge that can tell if a certain result doc is relevant for
	 *            a certain quality query.
	 * @param submitRep
	 *            submission report is created if non null.
	 * @param qualityLog
	 *            If not null, quality run data would be printed for each query.
	 * @return QualityStats of each quality query that was executed.
	 * @throws Exception 
	 */
	public QualityStats[] execute(Judge judge, SubmissionReport submitRep, PrintWriter qualityLog) throws Exception {
		// The default maxQueries of Integer.MAX_VALUE runs every query.
		int nQueries = Math.min(maxQueries, qualityQueries.length);
		QualityStats stats[] = new QualityStats[nQueries];
		for (int i = 0; i < nQueries; i++) {
      // A failure in one query is printed and the loop goes on, leaving stats[i] null. It is also
      // null when judge is null.
      try {
	        QualityQuery qq = qualityQueries[i];
	        // generate query
	        Query q = qqParser.parse(qq);
	        // The query ID must parse as an int, or this query is skipped by the catch below.
	        qid =Integer.valueOf(qq.getQueryID());

	        // search with this query
	        long t1 = System.currentTimeMillis();
	        // Asks for up to maxDoc hits, so every matching document is returned. This overwrites
	        // any value set through setMaxResults.
	        maxResults = searcher.getIndexReader().maxDoc();
	        TopDocs td = searcher.search(q,null, maxResults);
	        long searchTime = System.currentTimeMillis() - t1;
	        //most likely we either submit or judge, but check both
	        
	        if (judge != null) {
	          stats[i] = analyzeQueryResults(qq, q, td, judge, qualityLog, searchTime);
	        }
	        
	        if (submitRep != null) {
	          submitRep.reportTemporal(qq, td, docNameField,searcher, rangeNameField, fparser, name);
	        }
	   } catch(Exception ex) {System.out.println(ex.toString()); }

			
			
		}
		// Flushed once, after all queries have been reported.
		if (submitRep != null) {
			submitRep.flush();
		}
		
		return stats;
	}
	
	/**
	 * docdate holds four longs joined by '_': start lower, start upper, end lower, end upper. Each
	 * is clipped to the query bounds. The score is intersection / (doclength * querylength), and 0
	 * when the intersection length is negative.
	 */
	private float GetTemporalScore(String docdate){
		//scale 1 day
		float score=0;
		float doclength=0,intersectionlength=0;
		 String docdates[]=docdate.split("_");
         long rStartLower=Math.max(querystartlower,Long.parseLong(docdates[0])); 
         long rStartUpper=Math.min(querystartupper,Long.parseLong(docdates[1]));
         long rEndLower=Math.max(queryendlower,Long.parseLong(docdates[2]));
         long rEndUpper=Math.min(queryendupper,Long.parseLong(docdates[3]));
		 
		 intersectionlength=GetLength(rStartLower,rStartUpper,rEndLower,rEndUpper);
		 doclength=GetLength(Long.parseLong(docdates[0]),Long.parseLong(docdates[1]),Long.parseLong(docdates[2]),Long.parseLong(docdates[3]));
		if (intersectionlength<0)
			score=0;
		else
			score= intersectionlength/(doclength*querylength);
		return score;
	}
	
	/**
	 * Bounds are divided by N first. When the start range ends before the end range begins, the
	 * result is the full product. Otherwise a triangle is subtracted. Example with N=1 and bounds
	 * 0,4,2,5: 3*4 + (2*4 - 0.5*2*3) = 12 + 5 = 17, which is the number of integer (start, end)
	 * pairs with start <= end.
	 */
	private float GetLength(long startlower, long startupper, long endlower, long endupper){
		//scale 1 day
		startlower/=N; startupper/=N; endlower/=N; endupper/=N;
		float lengthtime;
		 if  (startupper<=endlower){
			 lengthtime=(startupper-startlower+1)*(endupper-endlower+1);
			 }
		 else{
			 lengthtime=(float) ((endlower-startlower+1)*(endupper-endlower+1)+
					 ((startupper-endlower)*(endupper-endlower+1)-0.5*(startupper-endlower)*(startupper-endlower+1)));
			 }
		return lengthtime;
	}
	
	/**
	 * The tokenizer splits on both '\' and '$'. It returns true at the first overlapping range and
	 * false for an empty string.
	 */
	private boolean InRange(long datestart, long dateend, String ranges){
		boolean tempex=false;
		StringTokenizer st = new StringTokenizer(ranges,"\\$");
		while (st.hasMoreTokens()){
			if (isOverlapping(datestart,dateend,st.nextToken())){
				tempex=true;
	            break;   
	        }
		}
		return tempex;
	}
	
	/**
	 * A range "a_b_c_d" overlaps only if [startdate, enddate] meets both [a, b] and [c, d].
	 */
	private boolean isOverlapping(long startdate, long enddate, String temp){
		String dates[]=temp.split("_");
  	    return !(startdate > Long.parseLong(dates[1]) || enddate  < Long.parseLong(dates[0]) ||  startdate > Long.parseLong(dates[3]) || enddate < Long.parseLong(dates[2]));
	}
	
	private QualityStats analyzeQueryResults(QualityQuery qq, Query q, TopDocs td, Judge judge, PrintWriter logger, long searchTime) throws Exception {
		QualityStats stts = new QualityStats(judge.maxRecall(qq), searchTime);
		ScoreDoc sd[] = td.scoreDocs;
		long t1 = System.currentTimeMillis(); // extraction of first doc name we
												// measure also construction of
												// doc name extractor, just in
												// case.
		DocNameExtractor xt = new DocNameExtractor(docNameField);

		NumericRangeFilter<Long> filter = null;
		
    
		// The filter's min and max serve as the query interval for the range check below.
		filter = fparser.parseFilter(qq);
		DocNameExtractor rangesxt = new DocNameExtractor(rangeNameField);

		int rank = 0;
		for (int i = 0; i < sd.length; i++) {
			

			// check if in range
			String docrange = rangesxt.docName(searcher, sd[i].doc);
			// Results outside the interval are skipped; the kept ones are ranked 1, 2, 3...
			if (InRange(filter.getMin(),filter.getMax(),docrange)){
				String docName = xt.docName(searcher, sd[i].doc);
				// Time since the previous judged result. The first one also covers building the
				// extractor.
				long docNameExtractTime = System.currentTimeMillis() - t1;
				t1 = System.currentTimeMillis();
				boolean isRelevant = judge.isRelevant(docName, qq);
				stts.addResult(++rank, isRelevant, docNameExtractTime);
		
			}
		}
		if (logger != null) {
			logger.println(qq.getQueryID() + "  -  " + q);
			stts.log(qq.getQueryID() + " Stats:", 1, logger, "  ");
		}
		return stts;
	}

	/**
	 * @return the maximum # of queries to run. (for debugging purposes)
	 */
	public int getMaxQueries() {
		return maxQueries;
	}

	/**
	 * Set the maximum # of queries to run.
	 */
	public void setMaxQueries(int maxQueries) {
		this.maxQueries = maxQueries;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
}
