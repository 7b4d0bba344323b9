/*
 * Runs Specif.main on four short texts with standard output captured, then checks the start of the
 * HTML table it prints: the header row, then cat with 4 occurrences, 3 documents and its score.
 */
package org.apache.lucene.search;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SpecifTest {

	@Test
	public void printsSharedTermsRankedByScore() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Specif.main(new String[] { "the cat sat on the cat mat", "a cat and a dog", "the dog sat", "cat food" });
		} finally {
			// Restores the console even when main throws, so later tests still print normally.
			System.setOut(out);
		}
		// cat: log(1 + 4) / log(1 + 3); sat and dog: log 3 / log 3; words of one text are left out.
		String printed = buffer.toString("UTF-8");
		assertTrue(printed, printed.startsWith("<table class=\"sortable\"><tr><th>Mot</th><th>Occs</th><th>Docs</th><th>Score</th></tr>\n"
				+ "<tr><td>cat</td><td>4</td><td>3</td><td>1.160964</td></tr>\n"));
	}
}
