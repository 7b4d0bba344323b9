/*
 * Splits a string on a literal, possibly multi-character separator, all at once in the
 * constructor, then hands out the pieces in order through a cursor. Empty pieces are kept only
 * when returnBlanks is set.
 */
package de.cyvelix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class Tokenizer {
    private final List<String> tokens;
    private int position;
    private boolean returnDelim;
    private boolean returnBlanks;

    public Tokenizer(String str, String delim, boolean returnDelim, boolean returnBlanks) {
        tokens = new ArrayList<>();
        // -1 means no token has been returned yet; afterwards position is the index of the last
        // token handed out.
        position = -1;
        // the returnDelim argument is not used; delimiters are never returned
        this.returnDelim = false;
        this.returnBlanks = returnBlanks;
        tokenize(str, delim);
    }

    private void tokenize(String s, String sep) {
        // An empty input or an empty separator yields no tokens at all, not one empty token.
        if (s.equals("") || sep.equals(""))
            return;
        int delta = sep.length();
        if (s.indexOf(sep) == -1)
            tokens.add(s);
        else {
            boolean lSeparatorAtEnd = s.endsWith(sep);
            do {
                int i;
                if ((i = s.indexOf(sep)) == -1)
                    break;
                // A separator at index 0, whether leading or doubled, produces an empty piece,
                // which is kept only with returnBlanks.
                if (i > 0 || i == 0 && returnBlanks) {
                    String s1 = s.substring(0, i);
                    tokens.add(s1);
                }
                s = s.substring(i + delta);
                if (returnDelim)
                    tokens.add(sep);
            } while (true);
            // The rest after the last separator is added unless the string ended with the
            // separator, in which case an empty piece is added only with returnBlanks. For
            // example, "a;b;" with ";" and blanks on gives [a, b, ""].
            if (!lSeparatorAtEnd)
                tokens.add(s);
            else if (returnBlanks)
                tokens.add("");
        }
    }


    public final String nextToken()
            throws NoSuchElementException {
        // Throws NoSuchElementException once every token has been consumed, so callers check
        // hasMoreTokens first.
        if (position < tokens.size() - 1) {
            position++;
            return tokens.get(position);
        } else {
            throw new NoSuchElementException();
        }
    }


    public final boolean hasMoreTokens() {
        if (tokens.size() - position - 1 > 0)
            return true;
        else
            return false;
    }
}
