package com.alvitra.sef.dropbox.dsl;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.sef.dropbox.DropBoxAccessor;
import com.alvitra.sef.dropbox.DropBoxUtils;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.SLFilePathCompleter;
import com.alvitra.slex.lang.parameter.SLFilePathParameter;

import java.util.Arrays;

/**
 * The path of a file in the connection's drop box, or of a client's file with its completer. A
 * drop box URL (dropbox://&lt;dropbox name&gt;/&lt;path&gt;) gives the path in the drop box and names
 * the drop box to connect to ({@value #DROPBOX_NAME}).
 */
public class DropBoxPathParameter extends SLFilePathParameter {
    /** The statement's parameter that names the drop box of a URL path. */
    public static final String DROPBOX_NAME = "DropBoxName";

    private SLFilePathCompleter completer;
    private DropBoxAccessor.DropBoxPathNotation notation;

    public DropBoxPathParameter(String name) {
        super(name);
    }

    /** A path in the given notation of the drop box. */
    public DropBoxPathParameter(String name, DropBoxAccessor.DropBoxPathNotation notation) {
        super(name);
        this.notation = notation;
    }

    private boolean toCommandEnd;

    /** The path takes the rest of the command, spaces included. */
    public DropBoxPathParameter setEndDelimiterToCommandEnd() {
        toCommandEnd = true;
        return this;
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        int next = words.length;
        if (!toCommandEnd) {
            next = super.parse(words, index, statement);
        } else {
            String value = DSLStatement.unquote(String.join(" ", Arrays.copyOfRange(words, index, words.length)));
            check(value);
            statement.putParameter(getName(), value);
        }
        String value = statement.getParameter(getName()).getValue();
        if (DropBoxUtils.isDropBoxURL(value)) {
            statement.putParameter(DROPBOX_NAME, DropBoxUtils.getDropBoxNameFromURL(value));
            statement.putParameter(getName(), DropBoxUtils.getDropBoxPathFromURL(value));
        }
        return next;
    }

    public DropBoxPathParameter setCompleter(SLFilePathCompleter completer) {
        this.completer = completer;
        return this;
    }
}
