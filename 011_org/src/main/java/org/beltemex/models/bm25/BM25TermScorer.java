package org.beltemex.models.bm25;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.Similarity;

/**
 * Walks the documents of one term and scores each with BM25:
 * idf * tf * (K1 + 1) / (tf + K1 * (1 - B + B * length / averageLength)), where
 * idf = log(1 + (N - df + 0.5) / (df + 0.5)) and the length is read back from the field norm as
 * 1 / norm^2.
 */
public class BM25TermScorer extends Scorer {

	private final Object term;
	private final TermDocs termDocs;
	private final byte[] norms;
	private final float idf;
	private final float averageLength;
	protected int doc = -1;

	public BM25TermScorer(IndexReader reader, Term term, Similarity similarity) throws IOException {
		this(reader, term.field(), reader.docFreq(term), term, reader.termDocs(term), similarity);
	}

	/**
	 * For what is scored like a term: its field, document count, name and documents.
	 */
	protected BM25TermScorer(IndexReader reader, String field, int df, Object term, TermDocs termDocs,
			Similarity similarity) throws IOException {
		super(similarity);
		this.term = term;
		this.termDocs = termDocs;
		this.norms = reader.norms(field);
		this.idf = (float) Math.log(1 + (reader.numDocs() - df + 0.5) / (df + 0.5));
		this.averageLength = BM25Parameters.getAverageLength(field);
	}

	@Override
	public int doc() {
		return doc;
	}

	@Override
	public boolean next() throws IOException {
		if (termDocs.next()) {
			doc = termDocs.doc();
			return true;
		}
		doc = Integer.MAX_VALUE;
		return false;
	}

	@Override
	public boolean skipTo(int target) throws IOException {
		while (doc < target && next());
		return doc == target;
	}

	private float length() {
		if (norms == null) {
			return averageLength;
		}
		float norm = Similarity.decodeNorm(norms[doc]);
		return 1 / (norm * norm);
	}

	protected float tf() throws IOException {
		return termDocs.freq();
	}

	@Override
	public float score() throws IOException {
		float tf = tf();
		float k = BM25Parameters.K1 * (1 - BM25Parameters.B + BM25Parameters.B * length() / averageLength);
		return idf * tf * (BM25Parameters.K1 + 1) / (tf + k);
	}

	@Override
	public Explanation explain(int target) throws IOException {
		if (!skipTo(target)) {
			return new Explanation(0.0f, "no " + term);
		}
		return new Explanation(score(), "BM25 " + term + " tf=" + tf() + " idf=" + idf
				+ " length=" + length());
	}
}
