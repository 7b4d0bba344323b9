/*
 * Runs a BM25 search over a Lucene index from the command line. It first averages the lengths of
 * the "Token" field, recovering each length from its stored norm. That average is registered with
 * BM25Parameters before the query is built. It then searches and writes ranks 31 to 40 of the
 * hits, each with its score, title, URL and feature explanation, to a buffer that is printed at
 * the end.
 */
package org.test.run;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Similarity;
import org.beltemex.models.bm25.BM25BooleanQuery;
import org.beltemex.models.bm25.BM25Parameters;

public class BM25Searcher {
	public static void main(String[] args) {
		try {
		    // The index folder and the query may be given as arguments.
		    IndexSearcher searcher =new IndexSearcher(args.length > 0 ? args[0] : "D:\\svn\\annieIndex\\cameras_testing_index");
		    // The norms array holds one encoded byte per document number, so its length is the
		    // document count.
		    byte[] norms = searcher.getIndexReader().norms("Token");
		    int docs = norms.length;
		    float len=0;
		    // the field length is recovered from the norm as 1 / norm^2
		    for(int i=0;i < docs;i ++){  // for every document	
		    	float norm     = Similarity.decodeNorm(norms[i]);
		    	// For example, a norm of 0.25 gives 1 / 0.0625 = 16 tokens.
		    	len+=1/(norm*norm);
		    }
		    // With an empty index, docs is 0 and this float division yields NaN.
		    float av_length=len/docs;
		    BM25Parameters.setAverageLength("Token", av_length);
			BM25BooleanQuery query=new BM25BooleanQuery(args.length > 1 ? args[1] : "sony camera 4..20..mp 5..20..x AND specification buy","Token",new StandardAnalyzer());
			System.out.println(query.toString("contents"));
			Hits hits=searcher.search(query);
			int howManyToReturn=40;
			StringWriter s=new StringWriter();
		    int length = hits.length();
			s.write("Result:"+hits.length()+"\n");
		    // Starts at index 30 and stops before 40, so at most ten hits are written, and none
		    // when there are 30 or fewer.
		    for (int i = 30; i < length&&i<howManyToReturn; i++)
		    {
			    Document doc = hits.doc(i);
			    
			    s.write( (i+1) + "\t Doc ID : "+ hits.id(i) + "\n");
			    s.write("\t Score : " + hits.score(i) + "\n");
			    s.write("\t Title : "+doc.get("DOCUMENT_TITLE")+"\n");
			    s.write("\t URL : "+doc.get("DOCUMENT_ID")+"\n");
			    s.write("\t Features : ");
			    s.write(query.weight(searcher).explain(searcher.getIndexReader(), hits.id(i)).toFeatures());
			    s.write("\n\n");
			      
		    }
		   
			s.write("\n");
			s.close();
			System.out.println(s.toString());
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
		    

}
