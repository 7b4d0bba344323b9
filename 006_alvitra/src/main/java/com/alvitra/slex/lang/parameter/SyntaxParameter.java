/*
 * Takes every word from the index to the end, joined by single spaces, as one value, so no
 * parameter after it gets a word; only blank text is refused.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

import java.util.Arrays;

/**
 * A statement given as a parameter: the rest of the command, as it was typed.
 */
public class SyntaxParameter extends AbstractParameter {

    public SyntaxParameter(String name) {
        super(name);
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        String value = String.join(" ", Arrays.copyOfRange(words, index, words.length));
        check(value);
        statement.putParameter(getName(), value);
        // Returning words.length marks every word as used.
        return words.length;
    }

    @Override
    public void check(String value) throws ParsingException {
        if (value.trim().isEmpty()) {
            throw new ParsingException(getName() + " must not be empty.");
        }
    }
}
