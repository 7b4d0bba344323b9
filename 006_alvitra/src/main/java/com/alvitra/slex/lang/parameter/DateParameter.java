/*
 * Reads a quoted date-time that may span several words, then checks it strictly against a
 * SimpleDateFormat pattern. parse lets StringParameter join and unquote the words and store the
 * text, then reads the stored value back from the statement to check it. A bad time therefore
 * throws after the value has been put.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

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
        // A new formatter is made on each call. Non-lenient mode refuses out-of-range fields, such
        // as a thirteenth month, instead of rolling them over.
        SimpleDateFormat parser = new SimpleDateFormat(format);
        parser.setLenient(false);
        try {
            parseWhole(parser, value);
        } catch (ParseException exception) {
            throw new ParsingException("'" + value + "' is not a time for " + getName() + ": " + format + ".");
        }
    }

    /** Reads the value with the format; text left after the date is refused, as a parse error. */
    public static Date parseWhole(DateFormat format, String value) throws ParseException {
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(value, position);
        // Parsing with a position stops where the date ends, so only comparing the index with the
        // length catches extra text.
        if (date == null || position.getIndex() != value.length()) {
            throw new ParseException(value, position.getIndex());
        }
        return date;
    }
}
