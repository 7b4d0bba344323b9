package com.alvitra.slex.lang;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/**
 * A command parsed by its syntax: the values of its parameters and the modifiers given.
 */
public class DSLStatement {
    private final Map<String, Parameter> parameters = new LinkedHashMap<>();
    private final Set<String> modifiers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /** The value given for one parameter. */
    public static class Parameter {
        private final String value;

        Parameter(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    void putParameter(String name, String value) {
        parameters.put(name, new Parameter(value));
    }

    void putModifier(String keyword) {
        modifiers.add(keyword);
    }

    public Parameter getParameter(String name) {
        return parameters.get(name);
    }

    public Optional<String> getModifier(String keyword) {
        return modifiers.contains(keyword) ? Optional.of(keyword) : Optional.empty();
    }

    public boolean existsModifier(String keyword) {
        return modifiers.contains(keyword);
    }
}
