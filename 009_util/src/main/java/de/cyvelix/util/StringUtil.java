/*
 * Text helpers that turn line breaks into spaces, split on a literal delimiter through Tokenizer,
 * and backslash-escape characters for use in a regular expression.
 */
package de.cyvelix.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {

    private static final Character[] CharacterList = {'1', 'J', 'j', 'Y', 'y', 'T', 't', 'W', 'w', 'x', 'X',};

    private static final char[] whitespaces = {0x00a0, 0x1680, 0x180e,
                                               0x202f, 0x205f, 0x3000, 0xfeff,
    };


    /**
     * Each break sequence becomes exactly one space, whether it is "\r\n", a lone "\r" or a lone
     * "\n". For example, "a\r\nb\rc\nd" becomes "a b c d". A null str throws NullPointerException.
     */
    public static String replaceLineBreaks(String str) {
        // The 1.1 times length capacity is only a sizing hint, since the output is never longer
        // than the input.
        StringBuilder sb = new StringBuilder((int) (str.length() * 1.1));
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\r') {
                if (str.length() > (i + 1)) {
                    char c1 = str.charAt(i + 1);
                    if (c1 == '\n') {
                        sb.append(' ');
                        // Skipping the '\n' of a CRLF pair keeps it from producing a second space.
                        i++;
                    } else {
                        sb.append(' ');
                    }
                } else {
                    sb.append(' ');
                }
                continue;
            }
            if (c == '\n') {
                sb.append(' ');
                continue;
            }

            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Splits on the whole delim string, not on its single characters, and drops empty pieces
     * because the Tokenizer is built without blanks. For example, "a,,b," with "," gives [a, b],
     * and an empty s gives an empty list.
     */
    public static List<String> split(String s, String delim, boolean b) {
        List<String> lStringList = new ArrayList<String>();
        Tokenizer lTokenizer = new Tokenizer(s, delim, false, false);
        while (lTokenizer.hasMoreTokens()) {
            lStringList.add(lTokenizer.nextToken());
        }
        return lStringList;
    }

    /**
     * Each listed character gets a backslash in front of it and every other character is copied
     * unchanged, so "a.b*" becomes "a\.b\*".
     */
    public static String escapeRegex(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '(':
                case ')':
                case '[':
                case ']':
                case '-':
                case '*':
                case '+':
                case '?':
                case '.':
                case '\\':
                case '^':
                case '$':
                case '|':
                case '{':
                case '<':
                case '}':
                case '=':
                    sb.append('\\');
                    break;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
