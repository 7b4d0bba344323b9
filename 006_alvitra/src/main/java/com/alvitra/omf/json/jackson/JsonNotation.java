/*
 * A two-valued enum with no fields or methods, so it carries no behaviour.
 */
package com.alvitra.omf.json.jackson;

public enum JsonNotation
{
    TYPE,
    TOP_ELEMENT
}
