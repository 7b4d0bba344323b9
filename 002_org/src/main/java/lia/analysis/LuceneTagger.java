/*
 * Runs a text through an analyzer's token stream and prints each token's term, character offsets
 * and type, grouped by position. The attributes are registered before reset and read after each
 * incrementToken call.
 */
package lia.analysis;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * Prints the tokens an analyzer makes of a text.
 */
public class LuceneTagger {

	/**
	 * Prints one line a position, "position: [term:start->end:type] ...", tokens stacked on a
	 * position (increment 0) on the same line.
	 */
	public void displayTokensWithFullDetails(Analyzer analyzer, String text) throws IOException {
		// The field name "contents" is handed to the analyzer, which may choose its chain by
		// field.
		TokenStream stream = analyzer.tokenStream("contents", new StringReader(text));
		CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
		PositionIncrementAttribute posIncr = stream.addAttribute(PositionIncrementAttribute.class);
		OffsetAttribute offset = stream.addAttribute(OffsetAttribute.class);
		TypeAttribute type = stream.addAttribute(TypeAttribute.class);
		// Position counts increments from zero, so a first token with increment 1 opens "1: ".
		// Each newline is printed before its position, which leaves an empty first line.
		int position = 0;
		stream.reset();
		while (stream.incrementToken()) {
			int increment = posIncr.getPositionIncrement();
			// An increment of 0 skips the newline, so a stacked token prints beside the one before
			// it.
			if (increment > 0) {
				position += increment;
				System.out.println();
				System.out.print(position + ": ");
			}
			System.out.print("[" + term + ":" + offset.startOffset() + "->" + offset.endOffset() + ":" + type.type() + "] ");
		}
		System.out.println();
		// end comes after the last incrementToken and before close, as the TokenStream contract
		// asks.
		stream.end();
		stream.close();
	}
}
