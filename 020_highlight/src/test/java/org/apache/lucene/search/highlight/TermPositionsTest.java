/*
 * Runs TermPositions over the StandardAnalyzer tokens of a short sentence to find the offsets of
 * fox. It rebuilds the sentence with each match marked up through a Formatter, and checks that a
 * byte limit ends the search early.
 */
package org.apache.lucene.search.highlight;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.io.StringReader;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;
import org.junit.Test;

public class TermPositionsTest {

	private static final String TEXT = "The quick brown fox jumps over the lazy fox";

	/**
	 * Builds the positions for fox in TEXT, analysing at most the given number of bytes; the tests
	 * read the TermPositions that searchTermPositions returns.
	 */
	private static TermPositions positions(int maxDocBytesToAnalyze) throws Exception {
		TermPositions positions = new TermPositions(new QueryScorer(new TermQuery(new Term("body", "fox"))));
		positions.setMaxDocBytesToAnalyze(maxDocBytesToAnalyze);
		return positions.searchTermPositions(new StandardAnalyzer().tokenStream("body", new StringReader(TEXT)));
	}

	/** The README example: the term's offsets, marked up through a Formatter. */
	@Test
	public void highlightsEveryOccurrence() throws Exception {
		Formatter bold = (section, term, score, index) -> "<b>" + section + "</b>";
		StringBuilder out = new StringBuilder();
		int last = 0;
		int index = 0;
		// Each entry is a Point whose x is a match's start offset and whose y is its end offset;
		// text between matches is copied unchanged.
		for (Object position : positions(TermPositions.DEFAULT_MAX_DOC_BYTES_TO_ANALYZE).getArrayList()) {
			Point p = (Point) position;
			out.append(TEXT, last, p.x).append(bold.highlightTerm(TEXT.substring(p.x, p.y), "fox", 1, index++));
			last = p.y;
		}
		out.append(TEXT.substring(last));
		assertEquals("The quick brown <b>fox</b> jumps over the lazy <b>fox</b>", out.toString());
	}

	@Test
	public void stopsAfterTheTokenCrossingTheLimit() throws Exception {
		// The first fox spans offsets 16 to 19 and crosses 17, so it is kept and the search stops;
		// the second fox is not found.
		assertEquals(1, positions(17).getArrayList().size());
	}
}
