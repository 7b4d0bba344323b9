/*
 * Checks that a word parses as a Java int within an inclusive range, which is the whole int range
 * until setRange narrows it.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * An integer parameter, within a range.
 */
public class IntegerParameter extends AbstractParameter {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public IntegerParameter(String name) {
        super(name);
    }

    public IntegerParameter setRange(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    @Override
    public void check(String value) throws ParsingException {
        int number;
        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            throw new ParsingException("'" + value + "' is not an integer value of " + getName() + ".");
        }
        // Both bounds are inclusive: with setRange(1, 10), 1 and 10 pass and 0 and 11 fail; a
        // number beyond int, such as 3000000000, already fails parseInt.
        if (number < min || number > max) {
            throw new ParsingException(getName() + " must be from " + min + " to " + max + ".");
        }
    }
}
