package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * The name of an object: a letter or underscore, then letters, digits, underscores and dots; in
 * quotes any text.
 */
public class IdentifierParameter extends AbstractParameter {

    private final java.util.Set<String> exclusionValues = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public IdentifierParameter(String name) {
        super(name);
    }

    /** A word that is not taken as the name (a keyword that follows). */
    public IdentifierParameter addExclusionValue(String value) {
        exclusionValues.add(value);
        return this;
    }

    @Override
    public int parse(String[] words, int index, com.alvitra.slex.lang.DSLStatement statement) throws ParsingException {
        if (!words[index].startsWith("'") && (!words[index].matches("[A-Za-z_][A-Za-z0-9_.]*") || exclusionValues.contains(words[index]))) {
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
