/*
 * Builds a table of terms that recur across documents of a Lucene index and prints it as an HTML
 * table sorted by score. Each add call reads one document's term vector for a field and merges its
 * terms into the shared table map. Occurrences are summed and the largest document frequency seen
 * is kept, while terms found in only one document are left out. html then sorts the collected rows
 * by descending score and writes them to the writer held in out, which the out methods create
 * lazily. main shows the expected order: index the texts, add every document, then print.
 */
package org.apache.lucene.search;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

public class Specif {
	
	/**
	 * Sorts rows by descending score. Only exactly equal scores compare equal.
	 */
	public static class CompRowScore implements Comparator<Row> {
		/**
		 * Arguments are swapped so higher scores come first: a row scoring 1.5 sorts before one
		 * scoring 1.0.
		 */
		public int compare(Row first, Row second) {
			return Float.compare(second.score, first.score);
		}
	}
	
	HashMap<String, Row> table = new HashMap<String, Row>();
	
	/**
	 * Empty array handed to toArray so that the result is typed as Row[].
	 */
	final static Row[] ROWS = new Row[0];
	 
	private IndexReader ir;
	public String[] fields;
	
	public PrintWriter out;
	
	public Specif(IndexReader ir) {
		this.ir = ir;
	}
	
	/**
	 * Returns the writer already held; otherwise wraps System.out as UTF-8 with auto-flush on
	 * println. If the encoding were refused, the stack trace is printed and null is returned.
	 */
	public PrintWriter out() {
		if (out!=null) return out;
		try {
			out = new PrintWriter(new PrintStream(System.out, true, "UTF-8"), true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	public PrintWriter out(Writer out) {
		// A writer already held wins, so the argument is ignored after the first successful call.
		if (this.out!=null) return this.out;
		if (out==null) {
			try {
				this.out = new PrintWriter(new PrintStream(System.out, true, "UTF-8"), true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			this.out = new PrintWriter(out);
		}
		return this.out;
	}
	
	public static class Row {
		// le terme

		public String term;
		// nombre d'occurrences pour le terme sur l'ensemble des documents
		public int occ;
		// nombre de documents
		public int docFreq;
		public float score;

		public Row(String term, int occ, int docFreq, float score) { 
			this.term = term; this.docFreq = docFreq; this.occ = occ; this.score = score; }
		public boolean equals(Object obj){return obj.equals(term);}
		public int hashCode(){ return term.hashCode(); }
		public String toString(){
			return term+":"+occ+":"+docFreq+":"+score;
		}
		public int compareTo(Object obj){ return term.compareTo(obj.toString()); }
		public void IncOcc(int i){ occ += i; }
		public int MaxDocFreq(int i){ if(i>docFreq){docFreq=i;} return docFreq; }
	}
	
	public void html(Writer write) {
		// Replaces any held writer when one is given; that new writer has no auto-flush, so the
		// caller must flush it.
		if(write!=null)
		out = new PrintWriter(write);
		else out();
		Row[] rows = table.values().toArray(ROWS);
		Arrays.sort(rows, new CompRowScore());
		out.print("<table class=\"sortable\">");
		out.println("<tr><th>Mot</th><th>Occs</th><th>Docs</th><th>Score</th></tr>");
		for(Row row: rows) {
			out.print("<tr>");
			out.print("<td>"); out.print(row.term); out.print("</td>");
			out.print("<td>"); out.print(row.occ); out.print("</td>");
			out.print("<td>"); out.print(row.docFreq); out.print("</td>");
			out.print("<td>"); out.print(row.score); out.print("</td>");
			out.print("</tr>");
			out.println();
		}
		out.print("</table>");
	}
	
	public HashMap<String, Row> add(int docid, String field) throws IOException {
		TermFreqVector tv = this.ir.getTermFreqVector(docid, field);
		// No term vector for this document and field leaves the table unchanged.
		if(tv==null) return table;
		String[] terms = tv.getTerms();
		int[] occ = tv.getTermFrequencies();
		int df;
		Row row;
		for(int i=0; i < terms.length; i++) {
			// docFreq counts documents across the whole index, not only the ones passed to add.
			df = ir.docFreq(new Term(field, terms[i]));
			if(df==1) continue; // équivalent à stopword
			row = table.get(terms[i]);
			// nouvelle entrée TOP
			if(row==null){
				table.put(terms[i], new Row(terms[i], occ[i], df, score(occ[i], df)));
			} else {
				row.IncOcc( occ[i] );
				df=row.MaxDocFreq( df );
				row.score=score(row.occ, df);
				table.put(terms[i], row);
			}
		}
		return table;
	}
	
	/**
	 * Ratio of log(1+occ) to log(1+docFreq): occ 7 with docFreq 3 gives log 8 / log 4 = 1.5.
	 */
	public float score(int occ, int docFreq) {
		return (float) Math.log(1 + occ)/(float)Math.log(1+docFreq);
	}
	
	/**
	 * Indexes each argument as one document, with term vectors, and prints the table of the terms
	 * that several of them share.
	 */
	public static void main(String[] args) throws IOException {
		RAMDirectory directory = new RAMDirectory();
		IndexWriter writer = new IndexWriter(directory, new StandardAnalyzer(Version.LUCENE_36),
				IndexWriter.MaxFieldLength.UNLIMITED);
		for (String text : args) {
			Document doc = new Document();
			doc.add(new Field("text", text, Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.YES));
			writer.addDocument(doc);
		}
		writer.close();
		Specif specif = new Specif(IndexReader.open(directory));
		// Documents added in order to a fresh index get ids 0 to n-1, so id i is the i-th
		// argument.
		for (int i = 0; i < args.length; i++) {
			specif.add(i, "text");
		}
		specif.out();
		specif.html(null);
		// Ends the last line; with auto-flush on println this also flushes the closing table tag.
		specif.out.println();
	}
}
