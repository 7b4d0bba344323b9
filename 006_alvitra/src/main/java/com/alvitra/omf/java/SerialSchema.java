package com.alvitra.omf.java;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields, in stream order, that objects of one class version were written with.
 */
public class SerialSchema {
    public final List<Field> fields = new ArrayList<>();

    /** One written field. */
    public static class Field {
        public String name;
        public String type;
        public boolean isPublic;
        public boolean isInner;
        private boolean removed;

        /** Whether the field is gone from the class, so its bytes are only skipped. */
        public boolean isRemoved() {
            return removed;
        }
    }
}
