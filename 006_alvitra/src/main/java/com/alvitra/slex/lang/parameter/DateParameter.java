package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * A time in single quotes, in the given format ('2024-03-15 10:11:12.000').
 */
public class DateParameter extends AbstractParameter {
    private final String format;

    public DateParameter(String name, String format) {
        super(name);
        this.format = format;
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        int next = new StringParameter(getName()).parse(words, index, statement);
        check(statement.getParameter(getName()).getValue());
        return next;
    }

    @Override
    public void check(String value) throws ParsingException {
        SimpleDateFormat parser = new SimpleDateFormat(format);
        parser.setLenient(false);
        try {
            ParsePosition position = new ParsePosition(0);
            if (parser.parse(value, position) == null || position.getIndex() != value.length()) {
                throw new ParseException(value, position.getIndex());
            }
        } catch (ParseException exception) {
            throw new ParsingException("'" + value + "' is not a time for " + getName() + ": " + format + ".");
        }
    }
}
