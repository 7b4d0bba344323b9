package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

/**
 * The name of an object or a reference to a dataspace variable holding it (@Variable).
 */
public class DataspaceVariableReferenceParameter extends IdentifierParameter {

    public DataspaceVariableReferenceParameter(String name) {
        super(name);
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        if (!words[index].startsWith("@")) {
            return super.parse(words, index, statement);
        }
        check(words[index].substring(1));
        statement.putParameter(getName(), words[index]);
        return index + 1;
    }
}
