package org.apache.lucene.search.highlight;

/**
 * Receives one text section plus its term, score and index.
 */
public interface Formatter
{
	/* Formats text for display in search results
	 * @param originalText The section of text being considered for markup
	 */
    String highlightTerm(String originalText, String term, float score, int index);

}
