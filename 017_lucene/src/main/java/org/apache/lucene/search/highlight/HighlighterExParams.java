/*
 * Holds the settings for building highlighted fragments: the required query, field and analyzer,
 * plus formatter, encoder, fragmenter and limits. Callers set the public fields, then build()
 * returns a completed copy and leaves the original as it was, so it can be reused.
 */
package org.apache.lucene.search.highlight;

import java.util.Objects;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;

public class HighlighterExParams implements Cloneable{
	/**
	 * Floor applied by init(): a smaller maxDocCharsToAnalyze, such as 500, is raised to 1024.
	 */
	public static final int MIN_MAX_CHARS_TO_ANALYZE=1024;
	public static final int DEFAULT_MAX_CHARS_TO_ANALYZE = 100 * 512; // 50кБ

	public final Query query;
	public final Analyzer textAnalyzer;
	public final String field;
	public Formatter formatter;
	public Encoder encoder;
	public Fragmenter textFragmenter;

	public int maxDocCharsToAnalyze = DEFAULT_MAX_CHARS_TO_ANALYZE;
	/**
	 * @see SimpleFragmenter#setFragmentSize(int)
	 */
	public int fragmentSize = 100;

	/**
	 * Compared with the sum of the three best fragment scores; this default normally lets
	 * collection run until the tokens or the char limit run out.
	 */
	public float fragmentMaxScore = Float.MAX_VALUE;

	public boolean mergeContiguousFragments = true;
	public int maxNumFragments = 3;

	public HighlighterExParams(Analyzer textAnalyzer, Query query, String field) {
		this.query = Objects.requireNonNull(query, () -> "The query is required.");
		this.field = Objects.requireNonNull(field, () -> "The field is required.");
		this.textAnalyzer = Objects.requireNonNull(textAnalyzer, () -> "The textAnalyzer is required.");
	}

	/**
	 * Shallow copy: the formatter, encoder and fragmenter objects are shared with the source.
	 */
	public HighlighterExParams(HighlighterExParams c) {
		this.query = c.query;
		this.textAnalyzer = c.textAnalyzer;
		this.field = c.field;
		this.formatter = c.formatter;
		this.encoder = c.encoder;
		this.textFragmenter = c.textFragmenter;
		this.maxDocCharsToAnalyze = c.maxDocCharsToAnalyze;
		this.fragmentSize = c.fragmentSize;
		this.fragmentMaxScore = c.fragmentMaxScore;
		this.mergeContiguousFragments = c.mergeContiguousFragments;
		this.maxNumFragments = c.maxNumFragments;
	}

	public HighlighterExParams init() {
		if (formatter == null)
			formatter = new SimpleHTMLFormatter();
		if (encoder == null)
			encoder = new DefaultEncoder();
		if (maxDocCharsToAnalyze < MIN_MAX_CHARS_TO_ANALYZE)
			maxDocCharsToAnalyze = MIN_MAX_CHARS_TO_ANALYZE;
		// fragmentSize is read only here, so it has no effect once a fragmenter is set.
		if (textFragmenter == null)
			textFragmenter = new SimpleFragmenter(fragmentSize);
		return this;
	}

	public HighlighterExParams build() {
		return this.clone().init();
	}

	@Override
	public HighlighterExParams clone() {
		return new HighlighterExParams(this);
	}
}
