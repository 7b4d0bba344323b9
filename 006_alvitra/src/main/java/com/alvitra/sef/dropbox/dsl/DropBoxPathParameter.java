package com.alvitra.sef.dropbox.dsl;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.SLFilePathCompleter;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;

import java.util.Arrays;

/**
 * The path of a file in the connection's drop box, or of a client's file with its completer.
 */
public class DropBoxPathParameter extends SLFilePathParameter {
    private SLFilePathCompleter completer;

    public DropBoxPathParameter(String name) {
        super(name);
    }

    private boolean toCommandEnd;

    /** The path takes the rest of the command, spaces included. */
    public DropBoxPathParameter setEndDelimiterToCommandEnd() {
        toCommandEnd = true;
        return this;
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        if (!toCommandEnd) {
            return super.parse(words, index, statement);
        }
        String value = DSLStatement.unquote(String.join(" ", Arrays.copyOfRange(words, index, words.length)));
        check(value);
        statement.putParameter(getName(), value);
        return words.length;
    }

    public DropBoxPathParameter setCompleter(SLFilePathCompleter completer) {
        this.completer = completer;
        return this;
    }
}
