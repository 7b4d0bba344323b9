/*
 * Tests the lexicon filter over the punctuation tokenizer against a SQLite lexicon that
 * DBConverter builds once per class in a temporary folder. Each case renders the stream as
 * term:type strings and compares the list, one case for each of three filter modes.
 */
package org.apache.lucene.analysis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fr.bravetec.lucene.lexique.DBConverter;

public class LexiqueFilterTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static File db;

	@BeforeClass
	public static void buildLexicon() throws Exception {
		db = new File(folder.getRoot(), "lexique.sqlite");
		// Passing the path as the first argument makes DBConverter write there instead of
		// rsc/lexique.sqlite.
		DBConverter.main(new String[] { db.getPath() });
	}

	/** Terms with their type, preceded by "+0 " when stacked on the previous position. */
	static List<String> tokens(String text, int mode) throws IOException {
		TokenStream stream = new LexiqueFilter(new PunctuationTokenizer(new StringReader(text)), db, mode);
		// getAttribute expects the filter chain to have added these attributes already.
		CharTermAttribute term = stream.getAttribute(CharTermAttribute.class);
		PositionIncrementAttribute posIncr = stream.getAttribute(PositionIncrementAttribute.class);
		TypeAttribute type = stream.getAttribute(TypeAttribute.class);
		List<String> result = new ArrayList<String>();
		stream.reset();
		while (stream.incrementToken()) {
			// "+0 " marks a token with position increment 0, which is stacked on the previous
			// token's position.
			result.add((posIncr.getPositionIncrement() == 0 ? "+0 " : "") + term + ":" + type.type());
		}
		stream.close();
		return result;
	}

	@Test
	public void lemmatizesASentenceAndPassesUnknownWordsThrough() throws IOException {
		// "Je" is looked up in lower case at the start of each sentence
		assertEquals("[je:PRO:per, être:VER, le:ART:def, lapin:NOM, Bugs:word, .:SENT, "
				+ "je:PRO:per, aller:VER, à:PRE, Paris:word, .:SENT]",
				tokens("Je suis le lapin Bugs. Je vais à Paris.", LexiqueFilter.LEMMA_OR_FORM).toString());
	}

	@Test
	public void stacksAllLemmasMostFrequentFirstOnTheFormsPosition() throws IOException {
		// The form keeps its own type, word, and both lemmas carry increment 0. The expected order
		// puts être before suivre.
		assertEquals("[suis:word, +0 être:VER, +0 suivre:VER, Bugs:word]",
				tokens("suis Bugs", LexiqueFilter.LEMMAS_AND_FORM).toString());
	}

	@Test
	public void lemmaNotFormDropsUnknownWordsAndPunctuation() throws IOException {
		// The unknown "Bugs" and the final period are both dropped, and "mange" comes out only as
		// its lemma manger.
		assertEquals("[lapin:NOM, manger:VER]",
				tokens("lapin Bugs mange.", LexiqueFilter.LEMMA_NOT_FORM).toString());
	}
}
