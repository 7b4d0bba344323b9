package com.alvitra.slex.lang.modifier;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.parameter.AbstractParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A modifier of one keyword.
 */
public class Modifier extends AbstractModifier {
    private final String keyword;
    private String name;
    private String hiddenAlias;
    private final List<AbstractParameter> parameters = new ArrayList<>();

    /** A modifier of parameters only. */
    public Modifier() {
        this(null);
    }

    public Modifier(String keyword) {
        this.keyword = keyword == null ? null : keyword.trim();
    }

    public Modifier(String keyword, boolean required) {
        this(keyword);
        this.required = required;
    }

    @Override
    public Modifier setSyntaxHintSpace() {
        super.setSyntaxHintSpace();
        return this;
    }

    /** Another keyword the modifier takes, not shown in its syntax. */
    public Modifier setHiddenAlias(String hiddenAlias) {
        this.hiddenAlias = hiddenAlias;
        return this;
    }

    /** The name the statement records this modifier under, in place of its keyword. */
    public Modifier setName(String name) {
        this.name = name;
        return this;
    }

    /** A parameter that follows the keyword. */
    public Modifier addParameter(AbstractParameter parameter) {
        parameters.add(parameter);
        return this;
    }

    @Override
    public String match(String word) {
        return keyword != null && (keyword.equalsIgnoreCase(word) || word.equalsIgnoreCase(hiddenAlias)) ? (name != null ? name : keyword) : null;
    }

    /** The keyword, then one word a parameter; a modifier of parameters only is absent when no word is left. */
    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        int next = keyword == null ? index : super.parse(words, index, statement);
        if (keyword != null && next == index || keyword == null && index >= words.length) {
            return index;
        }
        for (AbstractParameter parameter : parameters) {
            if (next >= words.length && !parameter.isRequired()) {
                continue;
            }
            if (next >= words.length) {
                throw new ParsingException(parameter.getName() + " is missing.");
            }
            next = parameter.parse(words, next, statement);
        }
        return next;
    }

    @Override
    public String getSyntax() {
        StringBuilder syntax = new StringBuilder(keyword == null ? "" : keyword.toLowerCase());
        parameters.forEach(parameter -> syntax.append(syntax.length() > 0 ? " <" : "<").append(parameter.getName()).append('>'));
        return syntax.toString();
    }
}
