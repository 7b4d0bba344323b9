package com.alvitra.ds.types;

/**
 * A numeric type with its precision and scale.
 */
public class NumberType extends Type {
    public NumberType(int typeCode, long precision, int scale) {
        super(typeCode, definition(typeCode, precision, scale));
    }
}
