package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

/**
 * A named value of a command, one word of its text.
 */
public abstract class AbstractParameter {
    private String name;
    private boolean required = true;

    protected AbstractParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The name the statement keeps the value under, in place of the one given first. */
    public AbstractParameter setName(String name) {
        this.name = name;
        return this;
    }

    /** Whether the command must give this parameter; one not required may be left out before a modifier. */
    public AbstractParameter setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Reads this parameter's value from the word at the index (quotes removed) into the statement.
     * @return the index after it
     */
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        String value = DSLStatement.unquote(words[index]);
        check(value);
        statement.putParameter(name, value);
        return index + 1;
    }

    /** Checks the word given for this parameter; a value it does not take is refused. */
    public abstract void check(String value) throws ParsingException;
}
