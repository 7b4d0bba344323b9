package com.alvitra.ds.types;

/**
 * A date, time or timestamp type with its fractional seconds precision.
 */
public class DateTimeType extends Type {
    public DateTimeType(int typeGroup, int type, int scale) {
        super(type, definition(type, 0, scale));
    }
}
