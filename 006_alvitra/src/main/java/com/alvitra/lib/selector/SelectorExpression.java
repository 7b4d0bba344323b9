package com.alvitra.lib.selector;

import java.util.Map;

/**
 * A parsed selector condition (SQL-92 conditional syntax, as in message selectors) evaluated
 * against named values. An unknown name is null, and a comparison with null is unknown, so it
 * does not match.
 */
public interface SelectorExpression {

    Object evaluate(Map<String, ?> values);

    default boolean matches(Map<String, ?> values) {
        return Boolean.TRUE.equals(evaluate(values));
    }
}
