/*
 * Indexes two documents in memory with StandardAnalyzer and builds a SHOULD query for cat and dog.
 * It then checks that HighlighterEx cuts the first document's text into small fragments, keeps
 * only those holding a query term, orders them by score and wraps each matched term in B tags.
 */
package org.apache.lucene.search.highlight;

import static org.junit.Assert.assertEquals;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.junit.Test;

public class HighlighterExTest {

	@Test
	public void highlightsTheQueryTermsInBestFragmentsFirst() throws Exception {
		// One cat sentence, four copies of a filler sentence with no query term, then a sentence
		// with dog and two cats, so matches sit at both ends with a long gap between.
		String text = "The cat sat on the mat. " + "Nothing happens in this part of the text at all. ".repeat(4)
				+ "A dog chased the cat and the cat ran.";
		Analyzer analyzer = new StandardAnalyzer();
		ByteBuffersDirectory dir = new ByteBuffersDirectory();
		// Closing the writer commits both documents before the reader below is opened.
		try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(analyzer))) {
			Document doc = new Document();
			doc.add(new TextField("body", text, Field.Store.YES));
			writer.addDocument(doc);
			// A second document with "cat" lowers its IDF below that of "dog".
			Document other = new Document();
			other.add(new TextField("body", "another cat", Field.Store.YES));
			writer.addDocument(other);
		}
		try (DirectoryReader reader = DirectoryReader.open(dir)) {
			BooleanQuery query = new BooleanQuery.Builder()
					.add(new TermQuery(new Term("body", "cat")), BooleanClause.Occur.SHOULD)
					.add(new TermQuery(new Term("body", "dog")), BooleanClause.Occur.SHOULD).build();
			HighlighterExParams params = new HighlighterExParams(analyzer, query, "body");
			// A small fragment size keeps the matches at the start and end of the text in separate
			// fragments.
			params.fragmentSize = 40;
			// Document 0 is the first one added; its text is passed in directly to be fragmented.
			TextFragment[] fragments = new HighlighterEx(params).getBestTextFragments(reader, 0, text);

			// The filler in the middle is expected to yield no fragment, since it holds no query
			// term.
			assertEquals(3, fragments.length);
			// dog occurs in one document and cat in two, so dog's higher IDF ranks its fragment
			// above both cat fragments.
			assertEquals(" of the text at all. A <B>dog</B> chased the", fragments[0].toString());
			assertEquals("The <B>cat</B> sat on the mat. Nothing happens", fragments[1].toString());
			// This fragment holds cat twice yet is expected after the single-cat fragment, so a
			// repeated term is not expected to lift it above the earlier fragment.
			assertEquals(" <B>cat</B> and the <B>cat</B> ran.", fragments[2].toString());
		}
	}
}
