/*
 * Does the int checks on long: the word must parse with Long.parseLong and fall in an inclusive
 * range, by default every long value.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * A long integer parameter, within a range.
 */
public class LongParameter extends AbstractParameter {
    private long min = Long.MIN_VALUE;
    private long max = Long.MAX_VALUE;

    public LongParameter(String name) {
        super(name);
    }

    public LongParameter setRange(long min, long max) {
        this.min = min;
        this.max = max;
        return this;
    }

    @Override
    public void check(String value) throws ParsingException {
        long number;
        try {
            // A leading sign is accepted, but "1.0" and "1,000" are refused as not integer.
            number = Long.parseLong(value);
        } catch (NumberFormatException exception) {
            throw new ParsingException("'" + value + "' is not an integer value of " + getName() + ".");
        }
        if (number < min || number > max) {
            throw new ParsingException(getName() + " must be from " + min + " to " + max + ".");
        }
    }
}
