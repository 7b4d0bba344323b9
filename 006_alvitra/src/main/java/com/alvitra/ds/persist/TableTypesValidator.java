package com.alvitra.ds.persist;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the values stored in a table against the types of its columns.
 */
public class TableTypesValidator {

    /**
     * Which stored values a check writes back in their normal form.
     */
    public enum NormalizeScope {
        NONE
    }

    /**
     * The columns whose stored values do not fit their type.
     */
    public static class InvalidTypes {
        private final List<String> columns = new ArrayList<>();

        public void add(InvalidTypes other) {
            columns.addAll(other.columns);
        }
    }
}
