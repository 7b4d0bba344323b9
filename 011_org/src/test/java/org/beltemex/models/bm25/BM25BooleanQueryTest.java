package org.beltemex.models.bm25;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.RAMDirectory;
import org.junit.BeforeClass;
import org.junit.Test;

public class BM25BooleanQueryTest {

	private static IndexSearcher searcher;

	@BeforeClass
	public static void index() throws Exception {
		RAMDirectory directory = new RAMDirectory();
		IndexWriter writer = new IndexWriter(directory, new StandardAnalyzer(), true,
				IndexWriter.MaxFieldLength.UNLIMITED);
		String[] texts = { "camera lens", "camera camera camera camera bag strap case cover tripod lens filter battery",
				"camera", "lens cap" };
		for (int i = 0; i < texts.length; i++) {
			Document doc = new Document();
			doc.add(new Field("DOCUMENT_ID", "d" + i, Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("Token", texts[i], Field.Store.NO, Field.Index.ANALYZED));
			writer.addDocument(doc);
		}
		writer.close();
		searcher = new IndexSearcher(directory);
		BM25Parameters.setAverageLength("Token", 4);
	}

	private static Hits search(String query) throws Exception {
		return searcher.search(new BM25BooleanQuery(query, "Token", new StandardAnalyzer()));
	}

	private static List<String> ids(Hits hits) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < hits.length(); i++) {
			ids.add(hits.doc(i).get("DOCUMENT_ID"));
		}
		return ids;
	}

	/**
	 * Lengths come back from the one-byte norms as 1, 2.56 and 16 tokens; with average 4,
	 * K1 1.2 and B 0.75 the tf parts are 1.443, 1.173 and 1.114 (tf 4), and idf is
	 * log(1 + 1.5 / 3.5) = 0.3567, so the short documents win over the one with most hits.
	 */
	@Test
	public void ranksByBM25() throws Exception {
		Hits hits = search("camera");
		assertEquals(List.of("d2", "d0", "d1"), ids(hits));
		assertEquals(0.3567f * 1.4426f, hits.score(0), 0.001f);
		assertEquals(0.3567f * 1.1727f, hits.score(1), 0.001f);
	}

	@Test
	public void mustTermsAllMatch() throws Exception {
		assertEquals(List.of("d1"), ids(search("+camera +bag +lens")));
		assertEquals(List.of("d0", "d1"), ids(search("+lens +camera")));
	}

	@Test
	public void shouldTermsMatchAnyAndAddUp() throws Exception {
		// d3 and d1 each add a rare term to lens; the short d3 comes first, d0 with lens alone last.
		assertEquals(List.of("d3", "d1", "d0"), ids(search("lens tripod cap")));
		// d0 and d2 both hold the required term; the optional lens lifts d0 above the shorter d2.
		assertEquals(List.of("d0", "d2"), ids(search("+camera lens -bag")));
	}

	@Test
	public void notTermsExcludeDocumentsUpToTheLast() throws Exception {
		assertEquals(List.of("d2"), ids(search("camera -lens")));
		assertEquals(List.of("d0", "d1"), ids(search("lens -cap")));
		// With no must or should clause, every document but the excluded ones.
		assertEquals(List.of("d0", "d1", "d2"), ids(search("-cap")));
	}

	@Test
	public void queryMatchingNothingGivesNoHits() throws Exception {
		assertEquals(0, search("zoom").length());
	}
}
