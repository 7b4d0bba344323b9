/*
 * Checks that Tokenizer lowercases words, drops the stop words "the" and "at", and keeps "&" and
 * dotted host names inside single tokens.
 */
package kr.ac.cynedex.mobide.tokenizer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TokenizerTest {

	@Test
	public void tokenizesLowercasedWithoutStopWords() {
		assertEquals(Arrays.asList("t&mobile", "offers", "fast", "networks", "lucene.apache.org"),
				Tokenizer.getListToken("T&Mobile offers the FAST networks at lucene.apache.org"));
	}
}
