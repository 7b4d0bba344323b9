/*
 * Indexes src/main/resources/cameras.txt with BM25Indexer into a temporary folder, runs
 * BM25Searcher on that index and checks what both print: the searcher's parsed query, a result
 * count of 38 and scores that are positive and never rise from one hit to the next.
 */
package org.test.run;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BM25SearcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void indexesAndPrintsRanksInBM25Order() throws Exception {
		String index = new File(folder.getRoot(), "index").getPath();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Both mains print to System.out, so it is swapped for the buffer; the finally puts it
		// back even when either main throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			BM25Indexer.main(new String[] { index, "src/main/resources/cameras.txt" });
			BM25Searcher.main(new String[] { index });
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString("UTF-8");
		assertTrue(printed, printed.contains("+Token:specification +(Range:(5.0..20.0) Token:x) Token:sony Token:camera"
				+ " Token:buy (Range:(4.0..20.0) Token:mp)\n"));
		assertTrue(printed, printed.contains("Result:38\n31\t Doc ID : "));
		float last = Float.MAX_VALUE;
		for (String line : printed.split("\n")) {
			if (line.startsWith("\t Score : ")) {
				// The prefix tab plus " Score : " is 10 characters, so substring(10) leaves just
				// the number.
				float score = Float.parseFloat(line.substring(10));
				assertTrue(printed, score > 0 && score <= last);
				last = score;
			}
		}
		assertTrue(printed, printed.contains("38\t Doc ID : "));
	}
}
