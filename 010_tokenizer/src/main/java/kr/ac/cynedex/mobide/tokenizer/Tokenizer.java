/*
 * Splits text into word tokens with one shared Lucene StandardAnalyzer and returns the token texts
 * in order; main prints the tokens of a sample string.
 */
package kr.ac.cynedex.mobide.tokenizer;

import java.io.StringReader;
import java.util.ArrayList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

public class Tokenizer {
	
	public static ArrayList<String> getListToken(String doc){

		if(doc==null){
			// A null input is analyzed as empty text, giving an empty list.
			doc = "";
		}
		
		ArrayList<String> listToken = new ArrayList<String> ();
		TokenStream stream = ANALYZER.tokenStream("contents", new StringReader(doc));
		
		for (;;)
		{
		     try {
				Token token = stream.next();
				// next() returns null once the stream is used up, the loop's only normal exit.
				if (token == null) break;
				String strSymbol = token.termText();
				listToken.add(strSymbol);
			} catch (Exception e) {
				e.printStackTrace();
				// Any read error ends the whole program, so callers never receive a partial list.
				System.exit(0);
			}
		}
		return listToken;
	}
 private static Analyzer ANALYZER = new StandardAnalyzer();

	public static void main(String [ ] args)
	{
		ArrayList<String> array = Tokenizer.getListToken("t&mobile");
		System.out.println(array.size());
		for(int i = 0; i < array.size(); i++)
		{
			System.out.println(array.get(i));
		}
	}
}
