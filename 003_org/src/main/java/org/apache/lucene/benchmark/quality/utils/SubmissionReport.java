/*
 * Writes TREC-style run lines (query id, "Q0", padded doc name, rank, score, run name) and
 * per-query day histograms of the hits' time ranges. Each hit is read back by docid through
 * DocNameExtractor, once for its name and once for its range string of '$'-separated ranges of
 * four '_'-joined longs. The temporal methods take the query interval from the filter's min and
 * max. All reporting methods do nothing when the logger is null.
 */
package org.apache.lucene.benchmark.quality.utils;

import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import org.apache.lucene.benchmark.quality.QualityFilterParser;
import org.apache.lucene.benchmark.quality.QualityQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeFilter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

/**
 * Create a log ready for submission.
 */
public class SubmissionReport {

	/**
	 * Scores get exactly four fraction digits in the default locale, so 0.5 prints as 0.5000, with
	 * that locale's decimal separator.
	 */
	private NumberFormat nf;

	public PrintWriter logger; // program data, if non null is timely updated.

	private String name; // added to each log line

	/**
	 * Constructor.
	 * 
	 * @param logger
	 *            if null, logging is not performed.
	 * @param name
	 *            name of this run, added to each line
	 */
	public SubmissionReport(PrintWriter logger, String name) {
		this.logger = logger;
		this.name = name;
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(4);
		nf.setMinimumFractionDigits(4);
	}

	/**
	 * Report a search result for a certain quality query.
	 * 
	 * @param qq
	 *            quality query for which search was done.
	 * @param td
	 *            search results for the query.
	 * @param docNameField
	 *            stored field used for fetching the result's doc name.
	 * @param searcher
	 *            index access for fetching doc name.
	 * @throws IOException
	 *             in case of a problem.
	 */
	public void report(QualityQuery qq, TopDocs td, String docNameField, IndexSearcher searcher) throws IOException {
		if (logger == null) {
			return;
		}
		ScoreDoc sd[] = td.scoreDocs;
		String sep = " \t ";
		DocNameExtractor xt = new DocNameExtractor(docNameField);
    

		// Only hits with a positive score are printed, but the rank column is the index in the
		// whole hit list, so skipped hits leave gaps; replaceAll drops every "_0", turning
		// "doc_01" into "doc1".
		for (int i = 0; i < sd.length; i++) {
			String docName = xt.docName(searcher, sd[i].doc);
			if (sd[i].score>0)
			logger.println(qq.getQueryID() + sep + "Q0" + sep + format(docName.replaceAll("_0",""), 20) + sep + format("" + (i), 7) + sep + nf.format(sd[i].score) + sep + name);
		}
	}
	
	/**
	 * Same line format as report, limited to hits whose ranges overlap the query interval and
	 * stopping after 1000 printed lines; the rank is still the index in the full list.
	 */
	public void reportTemporalLA(QualityQuery qq, TopDocs td, String docNameField, IndexSearcher searcher,
			String rangeNameField,QualityFilterParser fparser) throws Exception  {
		if (logger == null) {
			return;
		}
		ScoreDoc sd[] = td.scoreDocs;
		int counter=0;
		String sep = " \t ";
		DocNameExtractor xt = new DocNameExtractor(docNameField);

		NumericRangeFilter<Long> filter=fparser.parseFilter(qq);
		// check if in range
		DocNameExtractor rangesxt = new DocNameExtractor(rangeNameField);
		RangeMap tempmap;
		RangeMap rangeSet = TreeRangeMap.create(); 
		tempmap = TreeRangeMap.create();

		for (int i = 0; i < sd.length; i++) {
			// check if in range
			String docrange = rangesxt.docName(searcher, sd[i].doc);
			rangeSet=parseTemporalDimension(docrange);
			// The sub-map of the closed query interval is non-empty exactly when some range from
			// start lower to end upper meets it: range 100..200 against 150..300 leaves 150..200,
			// so the hit is kept.
			tempmap = rangeSet.subRangeMap(Range.closed(filter.getMin(), filter.getMax()));
			if  (tempmap.asMapOfRanges().size()>0)
			{	
					String docName = xt.docName(searcher, sd[i].doc);
					if (sd[i].score>0){
						logger.println(qq.getQueryID() + sep + "Q0" + sep + format(docName.replaceAll("_0",""), 20) + sep + format("" + (i), 7) + sep + nf.format(sd[i].score) + sep + name);
					    counter++;}
			}
			if (counter==1000)
				break;
		}
	}
	
	/**
	 * Counts, per day from dateinit, how many positive-score hits have a range covering that day,
	 * then prints the counts from the first to the last day touched, labelled with the name
	 * parameter rather than the field.
	 */
	public void reportTemporalWriteHistogram(QualityQuery qq, TopDocs td, String docNameField, IndexSearcher searcher,
			String rangeNameField,QualityFilterParser fparser,String name) throws Exception  {
		if (logger == null) {
			return;
		}
	    // Length of the day array; ranges reaching past it are cut at its end.
	    int totaldays=516200;
		ScoreDoc sd[] = td.scoreDocs;
		int counter=0;
		String sep = " \t ";
		DocNameExtractor xt = new DocNameExtractor(docNameField);

		fparser.parseFilter(qq);
		// check if in range
		DocNameExtractor rangesxt = new DocNameExtractor(rangeNameField);
		double[] histogram=new double[totaldays];
		// epoch seconds of the first histogram day
		long dateinit=-43233004800L;
		Arrays.fill(histogram, 0);
		long rStartLower,rEndUpper;
	    int index;
		String dates[]=null;
		int count=0;
		int min=totaldays,max=0;
		for (int i = 0; i < sd.length; i++) {
				if (sd[i].score>0){
					boolean temp[]=new boolean[totaldays];
					Arrays.fill(temp, false);
					String docrange = rangesxt.docName(searcher, sd[i].doc);
			        // The negative limit keeps a trailing empty piece and the loop skips the last
			        // piece, so only ranges followed by '$' count: "a_b_c_d$" gives one range,
			        // "a_b_c_d" none.
			        String temps[]=docrange.split("\\$",-2);
			        for (int k=0;k<temps.length-1;k++){
			        	   dates=temps[k].replace("$", "").split("_");
				         rStartLower=Long.parseLong(dates[0])/1000;
				         rEndUpper=Long.parseLong(dates[3])/1000;
				         // Whole days since dateinit, after the millisecond values were turned
				         // into seconds: dateinit + 2*86400 + 5 gives day 2.
				         index=(int)((rStartLower-dateinit)/86400);
				         // The end is taken one second early, so an end exactly on a day boundary
				         // does not count the next day, and the max keeps at least one day: from
				         // day 2 to the start of day 4 gives count 2.
				         count=(int)((Math.max(rEndUpper-1,rStartLower)-dateinit)/86400)-index+1;
				        // Ranges starting on day 0 or earlier, or at or past totaldays, are
				        // skipped entirely rather than clipped.
				        if (index < totaldays && index>0){
				        					            
				            if (index+count>totaldays)
				            	count=totaldays-index;
				            //add document to histogram
				            for (int m=index;m<index+count;m++){
				            	// temp marks the days this hit already counted, so overlapping
				            	// ranges of one document add at most 1 per day.
				            	if (temp[m] == false)
				            	{
				            		histogram[m] = histogram[m] + 1;
				            		temp[m]=true;
				            		if (m<min)
				            			min=m;
				            		if	(m>max)
				            			max=m;
				            	}
				            }
				          }
			}
		  }
	    }
	    // When no day was recorded, min stays above max and an empty histogram is written.
	    logger.println(qq.getQueryID() + ","+ name+ Arrays.toString(Arrays.copyOfRange(histogram, min, Math.max(min, max + 1))));

    }
			
	
	/**
	 * Like reportTemporalLA, but the rank column counts printed lines from 0 and the name
	 * parameter labels each line.
	 */
	public void reportTemporal(QualityQuery qq, TopDocs td, String docNameField, IndexSearcher searcher,
			String rangeNameField,QualityFilterParser fparser,String name) throws Exception  {
		if (logger == null) {
			return;
		}
		
		int totaldays=516200;
		ScoreDoc sd[] = td.scoreDocs;
		int counter=0;
		String sep = " \t ";
		DocNameExtractor xt = new DocNameExtractor(docNameField);

		NumericRangeFilter<Long> filter=fparser.parseFilter(qq);
		// check if in range
		DocNameExtractor rangesxt = new DocNameExtractor(rangeNameField);
		double[] histogram=new double[totaldays];
		long dateinit=-43233004800L;
		Arrays.fill(histogram, 0);
	
		RangeMap tempmap;
		RangeMap rangeSet = TreeRangeMap.create(); 
		tempmap = TreeRangeMap.create();

		for (int i = 0; i < sd.length; i++) {
			// check if in range
			String docrange = rangesxt.docName(searcher, sd[i].doc);
			rangeSet=parseTemporalDimension(docrange);
			tempmap = rangeSet.subRangeMap(Range.closed(filter.getMin(), filter.getMax()));
			if  (tempmap.asMapOfRanges().size()>0)
			{	
					String docName = xt.docName(searcher, sd[i].doc);
					if (sd[i].score>0){
						logger.println(qq.getQueryID() + sep + "Q0" + sep + format(docName.replaceAll("_0",""), 20) + sep + format("" + (counter), 7) + sep + nf.format(sd[i].score) + sep + name);
					    counter++;}
			}
			if (counter==1000)
				break;
		}

    }
	
	
	/**
	 * Maps each range, as a closed interval from start lower to end upper, to its position; split
	 * drops a trailing empty piece, and a later range overwrites the overlapped part of an earlier
	 * one. Range.closed throws if the start exceeds the end.
	 */
	public RangeMap parseTemporalDimension(String docrange) {
		String[] temp = docrange.split("\\$");
		RangeMap rangeSet = TreeRangeMap.create();
		for (int i = 0; i < temp.length; i++) {
			String[] dates = temp[i].split("_");
			rangeSet.put(Range.closed(Long.parseLong(dates[0]), Long.parseLong(dates[3])), i);
		}
		return rangeSet;
	}

	/**
	 * Divides each bin by the sum of the square roots of all bins and rounds to three decimals,
	 * swapping a decimal comma so it parses back: [1, 4] gives length 3 and [0.333, 1.333].
	 */
	public static double[] NormalizeHistogram(double[] histogram){
		DecimalFormat df = new DecimalFormat("#.###");
		double length=0;
		double[] rlist=new double[histogram.length];
		for (int i=0;i<histogram.length;i++)
			length+=  Math.sqrt(histogram[i]);
		for (int i=0;i<histogram.length;i++){
			try {
				rlist[i]=Double.parseDouble(df.format(histogram[i]/length).replace(",", "."));}
				
				catch(Exception ex) {
					System.out.println(ex.toString());
					rlist[i]=0;
				}
		}
		return rlist;
	}
	
	
	/**
	 * Writes at most the first 1000 hits with no range check or score filter, printing the raw
	 * float score.
	 */
	public void reportTemporalKlaus(QualityQuery qq, ScoreDoc sd[], String docNameField, IndexSearcher searcher,
			String rangeNameField,QualityFilterParser fparser) throws Exception  {
		if (logger == null) {
			return;
		}
		
		
		String sep = " \t ";
		DocNameExtractor xt = new DocNameExtractor(docNameField);

		int topk=Math.min(sd.length, 1000);
		for (int i = 0; i < topk; i++) {
					String docName = xt.docName(searcher, sd[i].doc);
						logger.println(qq.getQueryID() + sep + "Q0" + sep + format(docName.replaceAll("_0",""), 20) + sep + format("" + (i), 7) + sep + sd[i].score + sep + name);
		}

    }
	
		/**
		 * True when any '$'-separated range overlaps [datestart, dateend], using only start lower
		 * and end upper: 10_20_30_40 against 35..50 overlaps.
		 */
		private boolean InRange(long datestart, long dateend, String ranges){
			boolean tempex=false;
			

			String[] temp = ranges.split("\\$");
			
			for (int i=0;i<temp.length;i++){
				
				if (isOverlapping(datestart,dateend,temp[i])){
					tempex=true;
		            break;   
		        }
			}
			return tempex;
		}
		
		private boolean isOverlapping(long startdate, long enddate, String temp){
			String dates[]=temp.split("_");
			
			if (startdate > Long.parseLong(dates[3]) || enddate  < Long.parseLong(dates[0]))	{
				return false;}
	  	    else{
	  	    	return true;
	  	    }
		}
		
		private boolean isOverlappingLA(long startdate, long enddate, String temp){
		    return !(startdate > Long.parseLong(temp) || enddate  < Long.parseLong(temp)) ;
		}
	

	public void flush() {
		if (logger != null) {
			logger.flush();
		}
	}

	private static String padd = "                                    ";

	// string padding functionality.
	private String format(String s, int minLen) {
		// Pads with spaces to at least minLen and never truncates: format("ab", 5) gives "ab   ",
		// and null gives blanks. A minLen above s's length plus padd's length would make substring
		// throw.
		s = (s == null ? "" : s);
		int n = Math.max(minLen, s.length());
		return (s + padd).substring(0, n);
	}
}
