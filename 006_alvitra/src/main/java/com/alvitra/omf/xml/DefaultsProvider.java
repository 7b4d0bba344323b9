package com.alvitra.omf.xml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Values for fields that a deserialized object lacks: a field of the given name and type, on an
 * object of the given class, that is still null after reading gets its default.
 */
public class DefaultsProvider {
    private final List<Object[]> defaults = new ArrayList<>();

    public void setFieldDefault(String fieldName, Class<?> fieldType, Class<?> declaringClass, Object value) {
        defaults.add(new Object[] {fieldName, fieldType, declaringClass, value});
    }

    public void setFieldStringDefault(String fieldName, Class<?> fieldType, Class<?> declaringClass, String value) {
        setFieldDefault(fieldName, fieldType, declaringClass, value);
    }

    /** Sets the defaults on the object's null fields. */
    void apply(Object object) {
        for (Object[] entry : defaults) {
            if (!((Class<?>) entry[2]).isInstance(object)) {
                continue;
            }
            for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField((String) entry[0]);
                    if (field.getType() == entry[1]) {
                        field.setAccessible(true);
                        if (field.get(object) == null) {
                            field.set(object, entry[3] instanceof byte[] ? ((byte[]) entry[3]).clone() : entry[3]);
                        }
                    }
                    break;
                } catch (NoSuchFieldException exception) {
                    // declared higher up, if at all
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }
}
