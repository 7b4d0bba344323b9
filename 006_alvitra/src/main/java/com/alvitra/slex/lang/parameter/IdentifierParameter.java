package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * The name of an object: a letter or underscore, then letters, digits, underscores and dots; in
 * quotes any text.
 */
public class IdentifierParameter extends AbstractParameter {

    public IdentifierParameter(String name) {
        super(name);
    }

    @Override
    public int parse(String[] words, int index, com.alvitra.slex.lang.DSLStatement statement) throws ParsingException {
        if (!words[index].startsWith("'") && !words[index].matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new ParsingException("'" + words[index] + "' is not a name for " + getName() + ".");
        }
        return super.parse(words, index, statement);
    }

    @Override
    public void check(String value) throws ParsingException {
        if (value.isEmpty()) {
            throw new ParsingException(getName() + " must not be empty.");
        }
    }
}
