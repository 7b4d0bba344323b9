/*
 * Represents a numeric range over number tokens, which are stored as the term "_number" in field
 * "Token" with a double in each position's payload. The range can optionally be tied to a second
 * term that must sit at most two positions before the number (pre) or after it (sub). getTf scans
 * the postings once, counts the in-range numbers per document into the TF cache, and serves later
 * calls from that cache. getDf counts the documents that hold at least one in-range number. Both
 * methods walk the number postings alongside the second term's postings, first by document and
 * then, within a shared document, by position.
 */
package org.beltemex.models.bool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermPositions;
import org.apache.lucene.search.TermQuery;

public class NumberRange {
	
	public static String field = new String("Token");
	public static String text = new String("_number");
	boolean calculated = false;
	/**
	 * Per-document count of in-range numbers, filled by the first getTf call; documents with no
	 * match are left out.
	 */
	private Hashtable<Integer,Float> TF = new Hashtable<Integer,Float>();
	
	
	private double lowerBound;
	private double upperBound;
	TermQuery termQuery;
	private boolean haspre = false;
	private boolean hassub = false;

	public NumberRange(double lower, double upper, TermQuery term, boolean pre, boolean sub){
		// The bounds are swapped when given in reverse, so lowerBound never exceeds upperBound.
		if (lower > upper) {
			upperBound = lower;
			lowerBound = upper;
		} else {
			lowerBound = lower;
			upperBound = upper;
		}
		haspre = pre;
		hassub = sub;
		calculated = false;
		// termQuery is kept only when pre or sub is set, and only then do getTf and getDf read it.
		if (pre){
			termQuery = term;
		}else if (sub){
			termQuery = term;
		}
	}

	public void printTF(){
		
		System.out.println(new StringBuilder("size ").append(TF.size()).toString());
		System.out.println(TF.toString());
	}
	public float getTf(IndexReader reader,int doc){
		// Every call after the first answers from the cache and returns 0 for documents absent
		// from it.
		if (calculated){
			if (TF.containsKey(doc)){
				return TF.get(doc);
			}
			return 0.0f;
		}
		float result =0.0f;
		calculated = true;
		TermPositions tp = null;
		TermPositions tpAdd = null;
		try {
			tp = reader.termPositions( new Term(field, text));
			if (!haspre && !hassub){
				//just _numbers
				while (tp.next()){
					int count = 0;
					int numDocid = tp.doc();
					for (int i =0;i< tp.freq();i++){
						// Numbers at position 0 are skipped.
						if (tp.nextPosition()>0){
							if (tp.isPayloadAvailable()){
								byte[] data = new byte[1];
								data = tp.getPayload(data,0);
								DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
								// Reads the first eight payload bytes as a big-endian double.
								double value = in.readDouble();
								if (satisfy(value)){
									count++;
								}
							}
						}						
					}
					if (count > 0){
						TF.put(numDocid, (float) count);
					}
					if (numDocid == doc){
						result = count;
					}
				}				
			}else {
				//range predicate
				tpAdd = reader.termPositions(termQuery.getTerm());
				int numDocid = 0;
				int termDocid = -1;
				int count = 0;
				while (tp.next()){
					count = 0;
					numDocid = tp.doc();														
					// Advances the second term's postings until they reach the number's document;
					// if they run out first, the scan stops.
					while(termDocid < numDocid){
						if (tpAdd.next()){
							termDocid = tpAdd.doc();
						}else {
							break;
						}
					}
					if (termDocid < numDocid ){
						break;
					}else {
						if (termDocid == numDocid){
							//termed doc
							
							int i = 1;
							int j = 1;
							
							int numPos = 0;
							int termPos = 0;
							
							numPos = tp.nextPosition();
							termPos = tpAdd.nextPosition();
							
							// Position merge: a pair within the window is tested and both lists
							// advance; otherwise the list at the smaller position advances.
							// Example with pre: a term at 4 and a number at 5 are tested, while a
							// term at 4 and a number at 8 advance the term. The merge ends when
							// either list runs out.
							while ((i<=tp.freq()) || (j<=tpAdd.freq())) {
								
								// The window: with pre, numPos minus termPos is 0 to 2; with sub,
								// termPos minus numPos is 0 to 2.
								if (haspre && numPos-termPos>=0 && numPos-termPos <3
										|| hassub && termPos-numPos>=0 && termPos-numPos<3	){
									//only satisfy "the_number"
									if (numPos>0){
										if (tp.isPayloadAvailable()){
											byte[] data = new byte[1];
											data = tp.getPayload(data,0);
											DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));											
											double value = in.readDouble();		
											if (satisfy(value)){
												count++;
											}
										}
									}									
									// Stops when either list reaches its last position, since both
									// are about to advance together.
									if ((i==tp.freq())||(j==tpAdd.freq())){
										break;
									}
									i++;
									j++;
									numPos = tp.nextPosition();
									termPos = tpAdd.nextPosition();
								}else if (haspre && numPos < termPos 
										|| hassub && termPos > numPos){
									//move the number index
									i++;
									if (i<=tp.freq()){
										numPos = tp.nextPosition();
									}else {
										break;
									}
								}else if (hassub && numPos > termPos 
										|| haspre && termPos < numPos){
									//move the term pos
									j++;
									if (j<=tpAdd.freq()){
										termPos = tpAdd.nextPosition();
									}else {
										break;
									}
								}
							}
							if (count >0){
								TF.put(numDocid, (float) count);
							}
							if (numDocid == doc){
								result = count;
							}							
						}
					}
				}				
			}			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closePositions(tp);
			closePositions(tpAdd);
		}
		return result;
	}
	
	private static void closePositions(TermPositions positions) {
		if (positions != null) {
			try {
				positions.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts each document once by breaking out of its position loop at the first in-range number,
	 * so a document with three matches adds 1.
	 */
	public int getDf(IndexReader reader){
		int result = 0;
		TermPositions tp = null;
		TermPositions tpAdd = null;
		try {
			tp = reader.termPositions( new Term(field, text));
			int count = 0;
			if (!haspre && !hassub){
				//just _numbers
				while (tp.next()){				
					for (int i =0;i< tp.freq();i++){
						if (tp.nextPosition()>0){
							if (tp.isPayloadAvailable()){
								byte[] data = new byte[1];
								data = tp.getPayload(data,0);
								DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
								double value = in.readDouble();
								if (satisfy(value)){
									count++;
									break;
								}
							}
						}
					}
				}				
			}else {
				//range predicate
				tpAdd = reader.termPositions(termQuery.getTerm());
				int numDocid = 0;
				int termDocid = -1;
				count = 0;
				while (tp.next()){
					numDocid = tp.doc();														
					// Unlike getTf, running out of second-term postings does not stop the outer
					// loop; later documents simply fail the equality test.
					while(termDocid < numDocid){
						if (tpAdd.next()){
							termDocid = tpAdd.doc();
						}else {
							break;
						}
					}
					if (termDocid == numDocid){
						//termed doc							
						int i = 1;
						int j = 1;							
						int numPos = 0;
						int termPos = 0;							
						numPos = tp.nextPosition();
						termPos = tpAdd.nextPosition();							
						while ((i<=tp.freq()) || (j<=tpAdd.freq())) {								
							if (haspre && numPos-termPos>=0 && numPos-termPos <3
									|| hassub && termPos-numPos>=0 && termPos-numPos<3	){
								//only satisfy "the_number"
								if (numPos>0){
									if (tp.isPayloadAvailable()){
										byte[] data = new byte[1];
										data = tp.getPayload(data,0);
										DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));											
										double value = in.readDouble();		
										if (satisfy(value)){
											count++;
											break;
										}
									}
								}									
								if ((i==tp.freq())||(j==tpAdd.freq())){
									break;
								}
								i++;
								j++;
								numPos = tp.nextPosition();
								termPos = tpAdd.nextPosition();
							}else if (haspre && numPos < termPos 
									|| hassub && termPos > numPos){
								//move the number index
								i++;
								if (i<=tp.freq()){
									numPos = tp.nextPosition();
								}else {
									break;
								}
							}else if (hassub && numPos > termPos 
									|| haspre && termPos < numPos){
								//move the term pos
								j++;
								if (j<=tpAdd.freq()){
									termPos = tpAdd.nextPosition();
								}else {
									break;
								}
							}
						}
					}
				}				
			}
			result = count;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closePositions(tp);
			closePositions(tpAdd);
		}
		return result;
	}
	
	@Override
	public String toString() {
		// Example: bounds 1 and 5 with pre print as (query Range:(1.0..5.0)), with the term query
		// before the range; sub puts it after.
		String result = new StringBuilder("Range:(").append(lowerBound).append("..").append(upperBound).append(")").toString();
		if (haspre){
			result = new StringBuilder("(").append(termQuery).append(" ").append(result).append(")").toString();
		}else if(hassub){
			result = new StringBuilder("(").append(result).append(" ").append(termQuery).append(")").toString();
		}		
		return result;
	}
	public String getTerm() {
		return text;
	}
	public String getField() {
		return field;
	}
	public float getBoost() {
		return 1.0f;
	}
	public double getLowerBound(){
		return lowerBound;
	}
	public double getUpperBound(){
		return upperBound;
	}
	public TermQuery getTermQuery(){
		return termQuery;
	}
	
	/**
	 * Accepts a Double or a numeric String, which Double.valueOf parses; any other type fails. The
	 * bounds are inclusive, so 5.0 satisfies a range of 1 to 5.
	 */
	public boolean satisfy(Object fieldValue) {
		Double v;
		if (fieldValue instanceof Double) {
			v = (Double) fieldValue;
		} else {
			if (fieldValue instanceof String) {
				v = Double.valueOf((String) fieldValue);
			} else {
				return false;
			}
		}
		if (v == null
			|| v < lowerBound
			|| v > upperBound) {
			return false;
		} else {
			return true;
		}
	}
}
