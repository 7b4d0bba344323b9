/*
 * Rejoins a quoted text that was split at spaces, appending words until one ends in a quote, then
 * stores it unquoted; no value is refused.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.slex.lang.DSLStatement;

/**
 * A text in single quotes; it may hold spaces ('2022-09-05 11:11:11.000').
 */
public class StringParameter extends AbstractParameter {

    public StringParameter(String name) {
        super(name);
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) {
        StringBuilder text = new StringBuilder(words[index++]);
        // The words 'a and b' join to "'a b'" and the return is the index after b. An unquoted
        // word is taken alone, and an unclosed quote runs to the last word.
        while (text.charAt(0) == '\'' && (text.length() == 1 || text.charAt(text.length() - 1) != '\'') && index < words.length) {
            text.append(' ').append(words[index++]);
        }
        statement.putParameter(getName(), DSLStatement.unquote(text.toString()));
        return index;
    }

    @Override
    public void check(String value) {
    }
}
