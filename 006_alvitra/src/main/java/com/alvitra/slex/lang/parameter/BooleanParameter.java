/*
 * Accepts only the two words true and false, letter case ignored; the inherited parse removes
 * quotes from the word before this check runs.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * true or false, in any case.
 */
public class BooleanParameter extends AbstractParameter {

    public BooleanParameter(String name) {
        super(name);
    }

    @Override
    public void check(String value) throws ParsingException {
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            throw new ParsingException("'" + value + "' is not true or false for " + getName() + ".");
        }
    }
}
