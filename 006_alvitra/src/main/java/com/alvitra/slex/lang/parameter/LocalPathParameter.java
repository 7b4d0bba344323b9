package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * The path of a file of the node's own machine.
 */
public class LocalPathParameter extends AbstractParameter {

    public LocalPathParameter(String name) {
        super(name);
    }

    @Override
    public void check(String value) throws ParsingException {
        if (value.isEmpty()) {
            throw new ParsingException(getName() + " must not be empty.");
        }
    }
}
