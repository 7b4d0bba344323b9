package org.beltemex.models.bm25;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Similarity;
import org.beltemex.models.bool.NumberRange;

/**
 * Walks the documents holding numbers of a NumberRange and scores each with BM25 as
 * BM25TermScorer does a term, with the range's count of numbers as tf and its document count as df.
 */
public class BM25RangeScorer extends BM25TermScorer {

	private final IndexReader reader;
	private final NumberRange range;

	public BM25RangeScorer(IndexReader reader, NumberRange range, Similarity similarity) throws IOException {
		super(reader, range.getField(), range.getDf(reader), range, null, similarity);
		this.reader = reader;
		this.range = range;
	}

	@Override
	public boolean next() throws IOException {
		while (++doc < reader.maxDoc()) {
			if (range.getTf(reader, doc) > 0) {
				return true;
			}
		}
		doc = Integer.MAX_VALUE;
		return false;
	}

	@Override
	protected float tf() {
		return range.getTf(reader, doc);
	}
}
