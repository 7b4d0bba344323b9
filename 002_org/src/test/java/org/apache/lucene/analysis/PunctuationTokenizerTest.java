/*
 * Checks the punctuation tokenizer by listing each token as term:start->end:type. The cases cover
 * sentence-final punctuation, abbreviations and tags, brackets removed inside a word, and a final
 * period in a text longer than 4200 characters.
 */
package org.apache.lucene.analysis;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.junit.Test;

public class PunctuationTokenizerTest {

	static List<String> tokens(String text) throws IOException {
		PunctuationTokenizer tokenizer = new PunctuationTokenizer(new StringReader(text));
		CharTermAttribute term = tokenizer.getAttribute(CharTermAttribute.class);
		OffsetAttribute offset = tokenizer.getAttribute(OffsetAttribute.class);
		TypeAttribute type = tokenizer.getAttribute(TypeAttribute.class);
		List<String> result = new ArrayList<String>();
		tokenizer.reset();
		while (tokenizer.incrementToken()) {
			result.add(term + ":" + offset.startOffset() + "->" + offset.endOffset() + ":" + type.type());
		}
		tokenizer.end();
		tokenizer.close();
		return result;
	}

	@Test
	public void tokenizesSentencesWithFinalPeriodsAsSentenceEnds() throws IOException {
		// The period after "mange" is split off as SENT at 13->14, while "M." is typed ACRONYM and
		// "etc." is typed ABBR, each keeping its period.
		assertEquals("[Le:0->2:word, chat:3->7:word, mange:8->13:word, .:13->14:SENT, "
				+ "Il:15->17:word, dort:18->22:word, ?:22->23:SENT, "
				+ "M.:24->26:ACRONYM, etc.:27->31:ABBR, <b>:32->35:TAG]",
				tokens("Le chat mange. Il dort? M. etc. <b>").toString());
	}

	@Test
	public void endOffsetCoversBracketsStrippedInsideAToken() throws IOException {
		// "str[ip]able" yields stripable, but its end offset of 15 covers the raw span with the
		// brackets. In "[bien]" the brackets lie outside the token, at 17->21.
		assertEquals("[str:0->3:word, stripable:4->15:word, bien:17->21:word]",
				tokens("str str[ip]able [bien]").toString());
	}

	@Test
	public void finalPeriodPastTheReadBufferEndsTheSentence() throws IOException {
		StringBuilder text = new StringBuilder();
		// "ab " is appended 1400 times, and 4200 is a multiple of 3, so the text is exactly 4200
		// characters and "Fin" starts at offset 4200.
		while (text.length() < 4200) {
			text.append("ab ");
		}
		List<String> result = tokens(text.append("Fin.").toString());
		// Only the last two tokens are checked, the word and its sentence-ending period.
		assertEquals("[Fin:4200->4203:word, .:4203->4204:SENT]",
				result.subList(result.size() - 2, result.size()).toString());
	}
}
