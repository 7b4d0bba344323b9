/*
 * Collects per-term statistics from the term vectors of chosen documents and prints them as an
 * HTML table. Each call to add merges one document's field into the shared table, keyed by term
 * text alone, so the same term from several documents or fields ends up in one Row. html then
 * writes every row to the shared out writer.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermFreqVector;

public class Specif
{     
	HashMap<String, Row> table = new HashMap<String, Row>();
	private IndexReader ir;
	public String[] fields;
	public PrintWriter out;


public Specif(IndexReader ir)
{
	this.ir=ir;

}

public PrintWriter out() {
	if(out!=null)
		return out;
	try {
		// The writer autoflushes to System.out as UTF-8; if that encoding were refused, out would
		// stay null.
		out=new PrintWriter( new PrintStream(System.out,true, "UTF-8"),true);
	}
	catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} 		
	return out;	
}

public PrintWriter out(Writer out) {
	// Once out is set, the argument is ignored.
	if(this.out!=null)
		return this.out;

	if(out==null)
		try {
			this.out=new PrintWriter( new PrintStream(System.out,true, "UTF-8"),true);
		}
	catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} 		
	else
		this.out=new PrintWriter(out);
	return this.out;	
}


public void html( Writer write)
{

	// This writer is not autoflushing, so the caller must flush or close write.
	if(write!=null)
		out =  new PrintWriter(write);
	else
		out();
	   
	
	out.print("<table class=\"sortable\">");
	out.println("<tr><th>Mot</th><th>Occs</th><th>Docs</th><th>Score</th></tr>");


	// HashMap order, so rows come out unsorted.
	for (Row row : table.values()) {


		out.print("<tr><td>");
		out.print(row.term);
		out.print("</td>");
		out.print("<td>");
		out.print(row.occ);
		out.print("</td>");
		out.print("<td>");
		out.print(row.docFreq);
		out.print("</td>");				
		out.print("<td>");
		out.print(row.score);
		out.print("</td>");
		out.print("</tr>");
		out.println();
	}

	out.print("</table>");

}

public HashMap<String, Row>  add( int docid, String field) throws IOException
{

	TermFreqVector tfv  = ir.getTermFreqVector(docid, field);
	String[] tmp_terms=tfv.getTerms();   		
	int[] tmp_freqs=tfv.getTermFrequencies();

	for(int j=0; j<tmp_terms.length;j++)
	{
		// Document frequency is read from the whole index, not from this document.
		int docFreq= ir.docFreq(new Term(field, tmp_terms[j]));
		// terms found in a single document are skipped
		if(docFreq!=1)
		{
			int occ = tmp_freqs[j];

			
			Row row=table.get(tmp_terms[j]);
			if(row==null)
				table.put(tmp_terms[j], new Row(tmp_terms[j], occ,  docFreq, score(occ, docFreq)));
			else{
				row.IncOcc(occ);
				// Keeps the largest docFreq seen for this term, then rescores with the summed
				// occurrences.
				docFreq=row.MaxDocFreq(docFreq);
				row.score=score(row.occ, docFreq);
				table.put(tmp_terms[j], row);
			}
		}
	} 
	
	return table;
}
public float score(int occ, int docFreq)
{
	// For example, occ 7 and docFreq 3 give log 8 / log 4 = 1.5.
	return (float) Math.log((1+occ))/(float) Math.log((1+docFreq));
}

public static class Row{
	public  String term;
	public  int occ;
	public  int docFreq;
	public float score;

	public Row(String term, int occ, int docFreq, float score)
	{
		this.term=term;
		this.docFreq=docFreq;
		this.occ=occ;
		this.score=score;
	}

	public boolean equals(Object row)
	{
		return row.equals(this.term);
	}
	
	public int hashCode()
	{
		return this.term.hashCode();
	}

	public String toString()
	{
		return term+":"+occ+":"+docFreq+":"+score;
	}
	
	public int compareTo(Object row)
	{
		return	this.term.compareTo(row.toString());
	}
	
	public void IncOcc(int x)
	{
		occ+=x;
	}
	
	public int MaxDocFreq(int newDocFreq)
	{
		if(newDocFreq>docFreq)
			docFreq=newDocFreq;
		return docFreq;
	}
}



public static void main(String[] args) {
}

}
