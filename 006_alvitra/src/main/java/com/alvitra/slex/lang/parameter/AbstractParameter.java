package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * A named value of a command, one word of its text.
 */
public abstract class AbstractParameter {
    private final String name;

    protected AbstractParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Checks the word given for this parameter; a value it does not take is refused. */
    public abstract void check(String value) throws ParsingException;
}
