/*
 * Builds HunspellFilterFactory from aff, dic and mode arguments, runs it over whitespace-split
 * text and compares the terms that come out, once for the uniq mode and once for the phone mode.
 */
package org.apache.solr.analysis;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class HunspellFilterFactoryTest {

	private static List<String> tokens(String mode, String text) throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		args.put("aff", "src/test/resources/en.aff");
		args.put("dic", "src/test/resources/en.dic");
		args.put("mode", mode);
		HunspellFilterFactory factory = new HunspellFilterFactory();
		factory.init(args);
		factory.inform(null);
		TokenStream stream = factory.create(new WhitespaceTokenizer(Version.LUCENE_36, new StringReader(text)));
		// The attribute is fetched once; each incrementToken call refills it, so reading it inside
		// the loop gives the current token's text.
		CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
		List<String> tokens = new ArrayList<String>();
		while (stream.incrementToken()) {
			tokens.add(term.toString());
		}
		return tokens;
	}

	@Test
	public void stemsThroughTheDictionary() throws Exception {
		// With uniq, walks and talked each reduce to a single stem, so two words give exactly two
		// tokens.
		assertEquals(List.of("walk", "talk"), tokens("uniq", "walks talked"));
		// Double Metaphone gives walk both its primary and its alternate code.
		assertEquals(List.of("ALK", "FLK", "TLK"), tokens("phone", "walks talked"));
	}
}
