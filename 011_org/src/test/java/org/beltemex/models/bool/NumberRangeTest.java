package org.beltemex.models.bool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.beltemex.models.bm25.BM25BooleanQuery;
import org.beltemex.models.bm25.BM25Parameters;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.test.run.BM25Indexer;

/**
 * Number ranges of BM25 queries over an index that BM25Indexer builds from a text file.
 */
public class NumberRangeTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static String index;
	private static IndexSearcher searcher;

	@BeforeClass
	public static void index() throws Exception {
		File text = folder.newFile("docs.txt");
		Files.write(text.toPath(), ("u0\td0\tcamera 5 mp 10 x zoom\n" + "u1\td1\tcamera 25 mp 3 x zoom\n"
				+ "u2\td2\tcamera 12 mp lens\n" + "u3\td3\tlens cap 8 gb card\n" + "u4\td4\tzoom 30 x camera\n")
				.getBytes("UTF-8"));
		index = new File(folder.getRoot(), "index").getPath();
		BM25Indexer.main(new String[] { index, text.getPath() });
		searcher = new IndexSearcher(index);
		BM25Parameters.setAverageLength("Token", 5);
	}

	@AfterClass
	public static void close() throws Exception {
		searcher.close();
	}

	private static List<String> search(String query) throws Exception {
		Hits hits = searcher.search(new BM25BooleanQuery(query, "Token", new StandardAnalyzer()));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < hits.length(); i++) {
			titles.add(hits.doc(i).get("DOCUMENT_TITLE"));
		}
		return titles;
	}

	@Test
	public void rangeWithUnitMatchesNumbersBesideTheUnit() throws Exception {
		// 5 mp and 12 mp lie in range, 25 mp does not, and the 8 of d3 has no mp beside it.
		assertEquals(List.of("d2", "d0"), search("4..20..mp"));
		// The unit before the range: a number 0 to 2 positions after zoom.
		assertEquals(List.of("d4"), search("zoom..20..40"));
	}

	@Test
	public void rangeWithoutUnitCountsEveryNumberInRange() throws Exception {
		// d0 holds two numbers in range (5 and 10), d2 and d3 one each; 25, 3 and 30 lie outside.
		List<String> hits = search("4..20");
		assertEquals("d0", hits.get(0));
		assertEquals(List.of("d0", "d2", "d3"), hits.stream().sorted().toList());
	}

	@Test
	public void numbersOutsideTheBoundsDoNotMatch() throws Exception {
		assertEquals(List.of(), search("26..40..mp"));
		assertEquals(List.of("d1"), search("1..4..x"));
		// Bounds are inclusive and may be given in either order.
		assertEquals(List.of("d1"), search("25..21..mp"));
	}

	@Test
	public void rangesFollowTheirClause() throws Exception {
		assertEquals(List.of("d0", "d1"), search("camera -lens -zoom..20..40"));
		assertEquals(List.of("d2"), search("+lens +4..20..mp"));
	}

	@Test
	public void queryPrintsItsRanges() throws Exception {
		assertEquals("+camera +(Range:(4.0..20.0) Token:mp) lens Range:(1.0..2.5) -(Token:zoom Range:(3.0..9.0))",
				new BM25BooleanQuery("camera AND 4..20..mp lens 1..2.5 -zoom..3..9", "Token", new StandardAnalyzer())
						.toString("Token"));
	}

	@Test
	public void mistypedTextFileLeavesTheIndex() throws Exception {
		try {
			BM25Indexer.main(new String[] { index, new File(folder.getRoot(), "nothing.txt").getPath() });
			fail();
		} catch (FileNotFoundException expected) {
		}
		IndexSearcher reopened = new IndexSearcher(index);
		assertEquals(5, reopened.maxDoc());
		reopened.close();
	}
}
