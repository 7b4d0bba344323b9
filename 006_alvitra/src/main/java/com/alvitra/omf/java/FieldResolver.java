/*
 * Static reflection helpers around one Field. getField looks a field up and opens it for access.
 * get and set turn the checked IllegalAccessException into an unchecked IllegalStateException. The
 * typed getters unbox the result of get, and the typed setters box their value and pass it to set.
 */
package com.alvitra.omf.java;

import java.lang.reflect.Field;

/**
 * Reads and writes the fields that generated serial supports cannot reach directly.
 */
public class FieldResolver {

    /** The declared field, made accessible. */
    public static Field getField(Class<?> clazz, String name) {
        try {
            // getDeclaredField sees only fields declared on this exact class, so an inherited
            // field must be looked up on its superclass. An unknown name ends as an
            // IllegalStateException.
            Field field = clazz.getDeclaredField(name);
            // Without this, private or otherwise inaccessible fields would make get and set throw
            // IllegalAccessException.
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static boolean getBoolean(Field field, Object object) {
        // Reflection returns primitives boxed, so the cast unboxes. A field of another type fails
        // with ClassCastException, e.g. getInt on a long field gets a Long.
        return (Boolean) get(field, object);
    }

    public static byte getByte(Field field, Object object) {
        return (Byte) get(field, object);
    }

    public static short getShort(Field field, Object object) {
        return (Short) get(field, object);
    }

    public static int getInt(Field field, Object object) {
        return (Integer) get(field, object);
    }

    public static long getLong(Field field, Object object) {
        return (Long) get(field, object);
    }

    public static float getFloat(Field field, Object object) {
        return (Float) get(field, object);
    }

    public static double getDouble(Field field, Object object) {
        return (Double) get(field, object);
    }

    public static char getChar(Field field, Object object) {
        return (Character) get(field, object);
    }

    public static void set(Field field, Object object, Object value) {
        try {
            // Field.set unboxes the value and widens it where Java allows, so setInt on a long
            // field stores the widened value.
            field.set(object, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Each typed setter autoboxes its argument and relies on set's unboxing.
     */
    public static void setBoolean(Field field, Object object, boolean value) {
        set(field, object, value);
    }

    public static void setByte(Field field, Object object, byte value) {
        set(field, object, value);
    }

    public static void setShort(Field field, Object object, short value) {
        set(field, object, value);
    }

    public static void setInt(Field field, Object object, int value) {
        set(field, object, value);
    }

    public static void setLong(Field field, Object object, long value) {
        set(field, object, value);
    }

    public static void setFloat(Field field, Object object, float value) {
        set(field, object, value);
    }

    public static void setDouble(Field field, Object object, double value) {
        set(field, object, value);
    }

    public static void setChar(Field field, Object object, char value) {
        set(field, object, value);
    }
}
