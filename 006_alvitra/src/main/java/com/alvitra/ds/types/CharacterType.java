package com.alvitra.ds.types;

/**
 * A character string type of the given length.
 */
public class CharacterType extends Type {
    public CharacterType(int typeCode, long precision) {
        super(typeCode, definition(typeCode, precision, 0));
    }
}
