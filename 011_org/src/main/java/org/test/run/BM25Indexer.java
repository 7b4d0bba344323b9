package org.test.run;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Payload;
import org.beltemex.models.bool.NumberRange;

/**
 * Builds the index BM25Searcher reads: args are the index folder and a UTF-8 text file with one
 * document a line, "url TAB title TAB text". The text goes to the analyzed "Token" field, the url
 * and title are stored as DOCUMENT_ID and DOCUMENT_TITLE. Each number of the text is also written as
 * a "_number" token at its position, with its value as a big-endian double payload, for the number
 * ranges of NumberRange.
 */
public class BM25Indexer {

	/** The StandardAnalyzer's tokens, each number followed by its "_number" token. */
	static class NumberAnalyzer extends Analyzer {
		private final Analyzer analyzer = new StandardAnalyzer();

		@Override
		public TokenStream tokenStream(String fieldName, Reader reader) {
			return new TokenFilter(analyzer.tokenStream(fieldName, reader)) {
				private Token number;

				@Override
				public Token next(Token reusableToken) throws IOException {
					if (number != null) {
						Token result = number;
						number = null;
						return result;
					}
					Token token = input.next(reusableToken);
					if (token != null && token.term().matches("[0-9]+(\\.[0-9]+)?")) {
						ByteArrayOutputStream value = new ByteArrayOutputStream();
						new DataOutputStream(value).writeDouble(Double.parseDouble(token.term()));
						number = new Token(NumberRange.text, token.startOffset(), token.endOffset());
						number.setPositionIncrement(0);
						number.setPayload(new Payload(value.toByteArray()));
					}
					return token;
				}
			};
		}
	}

	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[1]), "UTF-8"));
		IndexWriter writer = new IndexWriter(args[0], new NumberAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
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
