/*
 * Accepts any text BigDecimal can read, including signs, decimals and exponents such as "1.5E3";
 * the parsed value is dropped and only the exception matters.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

/**
 * A number, integer or decimal.
 */
public class NumericParameter extends AbstractParameter {

    public NumericParameter(String name) {
        super(name);
    }

    @Override
    public void check(String value) throws ParsingException {
        try {
            new java.math.BigDecimal(value);
        } catch (NumberFormatException exception) {
            throw new ParsingException("'" + value + "' is not a number for " + getName() + ".");
        }
    }
}
