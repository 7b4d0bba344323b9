package org.apache.lucene.analysis;

public class GramtokFilter extends TokenFilter {

	/**
	 * Protected, so only subclasses or classes in this package can construct it.
	 */
	protected GramtokFilter(TokenStream input) {
		super(input);
	}
}
