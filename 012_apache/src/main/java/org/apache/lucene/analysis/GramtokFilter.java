package org.apache.lucene.analysis;

import java.io.IOException;

public class GramtokFilter extends TokenFilter {

	/**
	 * Protected, so only subclasses or classes in this package can construct it.
	 */
	protected GramtokFilter(TokenStream input) {
		super(input);
	}

	/**
	 * Passes the tokens of the input on unchanged.
	 */
	@Override
	public final boolean incrementToken() throws IOException {
		return input.incrementToken();
	}
}
