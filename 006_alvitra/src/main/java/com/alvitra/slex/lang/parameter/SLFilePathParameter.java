package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * The path of a file: a local path or one of a file system named by its scheme
 * (dropbox://...).
 */
public class SLFilePathParameter extends AbstractParameter {

    public SLFilePathParameter(String name) {
        super(name);
    }

    @Override
    public void check(String value) throws ParsingException {
        if (value.isEmpty()) {
            throw new ParsingException(getName() + " must not be empty.");
        }
    }
}
