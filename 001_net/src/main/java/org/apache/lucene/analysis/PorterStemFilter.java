package org.apache.lucene.analysis;

import java.io.IOException;

/** Transforms the token stream as per the Porter stemming algorithm.
*/
public final class PorterStemFilter extends TokenFilter {
    private PorterStemmer stemmer;

    public PorterStemFilter(TokenStream in) {
        super(in);
        stemmer = new PorterStemmer();
    }

    /** Returns the next input Token, after being stemmed */
    public final Token next(final Token result) throws IOException {
        // A null from the input marks the end of the stream and is passed on.
        final Token t = input.next(result);
        if (t != null) {
            // The term is replaced only when stem returns true. Otherwise the token passes through
            // unchanged.
            if (stemmer.stem(t.termBuffer(), 0, t.termLength))
                t.setTermBuffer(stemmer.getResultBuffer(), 0,
                        stemmer.getResultLength());
            return t;
        }
        else
            return null;
    }
}
