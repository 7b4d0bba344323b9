package com.alvitra.ds.session;

import com.alvitra.ds.parser.statement.Statement;

/**
 * What a session holds while a statement runs: the statement and the arguments of its
 * parameters.
 */
public class SessionContext {
    public Statement currentStatement;
    private Object[] dynamicArguments = new Object[0];

    public void setDynamicArguments(Object[] arguments) {
        dynamicArguments = arguments;
    }

    public Object[] getDynamicArguments() {
        return dynamicArguments;
    }
}
