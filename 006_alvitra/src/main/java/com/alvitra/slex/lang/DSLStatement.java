package com.alvitra.slex.lang;

import com.alvitra.slex.lang.value.StatementSetValue;

import java.util.LinkedHashMap;
import java.util.List;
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

        /** The value as the default's type (Integer or String), or the default when none was given. */
        @SuppressWarnings("unchecked")
        public <T> T getValue(T defaultValue) {
            if (value == null) {
                return defaultValue;
            }
            return defaultValue instanceof Integer ? (T) Integer.valueOf(value) : (T) value;
        }
    }

    private String originalStatement;
    private final Map<String, StatementSetValue> sets = new LinkedHashMap<>();
    private final Map<String, StatementSetValue> blocks = new LinkedHashMap<>();

    public void putSet(String name, List<DSLStatement> elements) {
        sets.put(name, new StatementSetValue(elements));
    }

    public StatementSetValue getSet(String name) {
        return sets.get(name);
    }

    /** The elements of a block given in the command: one statement each. */
    public void putBlock(String name, List<DSLStatement> elements) {
        blocks.put(name, new StatementSetValue(elements));
    }

    public boolean existsBlock(String name) {
        return blocks.containsKey(name);
    }

    public StatementSetValue getBlock(String name) {
        return blocks.get(name);
    }

    /** How many values the command gave: its action, parameters, modifiers, sets and blocks. */
    public int getValuesCount() {
        return 1 + parameters.size() + modifiers.size() + sets.size() + blocks.size();
    }

    /** The value without the single quotes around it: 'a value'. */
    public static String unquote(String value) {
        return value.replaceAll("^'(.*)'$", "$1");
    }

    /** The command as it was given. */
    public String getOriginalStatement() {
        return originalStatement;
    }

    void setOriginalStatement(String originalStatement) {
        this.originalStatement = originalStatement;
    }

    public boolean existsParameter(String name) {
        return parameters.containsKey(name) || sets.containsKey(name);
    }

    public void putParameter(String name, String value) {
        parameters.put(name, new Parameter(value));
    }

    public void putModifier(String keyword) {
        modifiers.add(keyword);
    }

    /** The parameter's value; a parameter not given has the value null. */
    public Parameter getParameter(String name) {
        return parameters.getOrDefault(name, new Parameter(null));
    }

    public Optional<String> getModifier(String keyword) {
        return modifiers.contains(keyword) ? Optional.of(keyword) : Optional.empty();
    }

    public boolean existsModifier(String keyword) {
        return modifiers.contains(keyword);
    }
}
