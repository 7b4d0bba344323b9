/*
 * Runs App over the data in src/test/resources/timebased and checks the per-query quality
 * statistics and the printed report. The checks cover ranking figures, results outside a query's
 * time interval and per-day histogram lines. A last case writes a one-document collection to a
 * temporary folder to check part days and a query that matches nothing.
 */
package lucene.benchmarking.timebased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.lucene.benchmark.quality.QualityStats;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppTest {

	private static QualityStats[] stats;
	private static String output;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void runShippedData() throws Exception {
		StringWriter text = new StringWriter();
		// This runs once, and the static results are shared by the first three tests. The relative
		// path needs the module directory as working directory.
		stats = App.run(new File("src/test/resources/timebased"), new PrintWriter(text));
		output = text.toString();
	}

	@Test
	public void runPrintsQualityFiguresAgreeingWithHandCount() {
		assertEquals(3, stats.length);
		// query 3, in-range results ranked: D21 D24 D22 D25 relevant, D28 D23 not, D29 relevant
		assertEquals(7, stats[2].getNumPoints(), 0);
		// Average precision takes the precision at each relevant rank: 1/1, 2/2, 3/3 and 4/4, then
		// 5/7 at D29. Their sum, about 4.714, is divided by 5 relevant documents, giving about
		// 0.943.
		assertEquals((1 + 1 + 1 + 1 + 5.0 / 7) / 5, stats[2].getAvp(), 1e-9);
		assertEquals(1.0, stats[2].getRecall(), 1e-9);
		assertTrue(output.contains("SUMMARY"));
		// This is the submission line for query 3's result D29.
		assertTrue(output.contains("3 \t Q0 \t D29"));
	}

	@Test
	public void resultsOutsideTheIntervalLeaveNoRankGaps() {
		// D03 (March) and D09 (February) rank first for query 1 but lie outside its January interval
		assertNotNull(stats[0]);
		// With D03 and D09 dropped, the 6 remaining results are counted with contiguous ranks, so
		// the first kept one is rank 1 and relevant.
		assertEquals(6, stats[0].getNumPoints(), 0);
		assertEquals(1.0, stats[0].getPrecisionAt(1), 1e-9);
	}

	@Test
	public void histogramKeepsItsLastDay() {
		// query 1 matches documents from 2 January (first day) to 5 March 2012 (D03, last day)
		String line = output.substring(output.indexOf("1,timebased["));
		// The line is cut at its first ']', which closes the day list.
		line = line.substring(0, line.indexOf(']') + 1);
		String[] days = line.substring(line.indexOf('[') + 1, line.length() - 1).split(", ");
		// 2 to 31 January is 30 days, February 2012 has 29 and March adds 5, so there are 64 days
		// and index 63 is the last.
		assertEquals(64, days.length);
		assertEquals("1.0", days[0]);
		assertEquals("1.0", days[63]);
	}

	@Test
	public void histogramCountsPartDaysAndQueriesWithoutDays() throws Exception {
		// D1 runs from 2 January 12:00 to 3 January 06:00 2012; no document mentions snow
		File dir = folder.getRoot();
		Files.write(new File(dir, "docs.txt").toPath(),
				"D1\t1325505600000_1325505600000_1325570400000_1325570400000$\triver flood\n".getBytes("UTF-8"));
		Files.write(new File(dir, "topics.txt").toPath(), ("<top>\n<num> Number: 1\n<title> river flood\n<desc> Description:\n"
				+ "1325376000000_1326672000000\n<narr> Narrative:\nx\n</top>\n\n<top>\n<num> Number: 2\n<title> snow\n"
				+ "<desc> Description:\n1325376000000_1326672000000\n<narr> Narrative:\nx\n</top>\n").getBytes("UTF-8"));
		// This relevance judgement marks D1 as relevant to query 1.
		Files.write(new File(dir, "qrels.txt").toPath(), "1 0 D1 1\n".getBytes("UTF-8"));
		StringWriter text = new StringWriter();
		App.run(dir, new PrintWriter(text));
		// The document touches two days partly and each counts 1.0. Query 2 matches nothing, yet
		// it still prints, with an empty list.
		assertTrue(text.toString().contains("1,timebased[1.0, 1.0]"));
		assertTrue(text.toString().contains("2,timebased[]"));
	}
}
