package com.alvitra.slex.lang;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.modifier.AbstractModifier;
import com.alvitra.slex.lang.parameter.AbstractParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The syntax of one command: its action words, then its parameters in order, then its modifiers
 * in order, words separated by spaces.
 */
public class DSLSyntax {
    private final String name;
    private String[] action = new String[0];
    private final List<AbstractParameter> parameters = new ArrayList<>();
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private String description;
    private String examples;

    public DSLSyntax(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DSLSyntax setAction(String action) {
        this.action = action.trim().split("\\s+");
        return this;
    }

    public DSLSyntax addActionParameter(AbstractParameter parameter) {
        parameters.add(parameter);
        return this;
    }

    public DSLSyntax addModifier(AbstractModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public DSLSyntax setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public DSLSyntax setExamples(String examples) {
        this.examples = examples;
        return this;
    }

    public String getExamples() {
        return examples;
    }

    public String getSyntax() {
        StringBuilder syntax = new StringBuilder(String.join(" ", action).toLowerCase());
        parameters.forEach(parameter -> syntax.append(" <").append(parameter.getName()).append('>'));
        modifiers.forEach(modifier -> syntax.append(' ').append(modifier.getSyntax()));
        return syntax.toString();
    }

    /** Whether the words start with this command's action. */
    public boolean matches(String[] words) {
        return words.length >= action.length
                && Arrays.equals(Arrays.copyOf(words, action.length), action, String.CASE_INSENSITIVE_ORDER);
    }

    /** Parses the words of a command that {@link #matches(String[])} this syntax. */
    public DSLStatement parse(String[] words) throws ParsingException {
        DSLStatement statement = new DSLStatement();
        int index = action.length;
        for (AbstractParameter parameter : parameters) {
            if (index >= words.length) {
                throw new ParsingException(parameter.getName() + " is missing. Syntax: " + getSyntax());
            }
            parameter.check(words[index]);
            statement.putParameter(parameter.getName(), words[index++]);
        }
        for (AbstractModifier modifier : modifiers) {
            String keyword = index < words.length ? modifier.match(words[index]) : null;
            if (keyword != null) {
                statement.putModifier(keyword);
                index++;
            }
        }
        if (index < words.length) {
            throw new ParsingException("'" + words[index] + "' is not expected. Syntax: " + getSyntax());
        }
        return statement;
    }
}
