/*
 * Ten constants with no fields or methods; declaration order is the only ordering, through ordinal
 * and compareTo.
 */
package com.alvitra.omf.json.jackson;

public enum JsonNotationLevel
{
    NONE,
    ROOT_ELEMENT,
    ROOT_ENUM,
    COMPLEX_OBJECTS,
    POLYMORPHIC_OBJECTS,
    POLYMORPHIC_MAPS_AND_COLLECTIONS,
    POLYMORPHIC_PRIMITIVE_OBJECTS,
    PRIMITIVE_OBJECTS,
    ENUMS,
    OLD_FABRIC_STYLE_DATE_AND_SQLTIMESTAMP
}
