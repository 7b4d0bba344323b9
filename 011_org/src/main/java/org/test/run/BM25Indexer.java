package org.test.run;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

/**
 * Builds the index BM25Searcher reads: args are the index folder and a UTF-8 text file with one
 * document a line, "url TAB title TAB text". The text goes to the analyzed "Token" field, the url
 * and title are stored as DOCUMENT_ID and DOCUMENT_TITLE.
 */
public class BM25Indexer {
	public static void main(String[] args) throws IOException {
		IndexWriter writer = new IndexWriter(args[0], new StandardAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[1]), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] parts = line.split("\t", 3);
			if (parts.length < 3) {
				continue;
			}
			Document doc = new Document();
			doc.add(new Field("DOCUMENT_ID", parts[0], Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("DOCUMENT_TITLE", parts[1], Field.Store.YES, Field.Index.NO));
			doc.add(new Field("Token", parts[2], Field.Store.NO, Field.Index.ANALYZED));
			writer.addDocument(doc);
		}
		in.close();
		System.out.println("Indexed " + writer.numDocs() + " documents in " + args[0]);
		writer.close();
	}
}
