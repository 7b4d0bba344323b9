/*
 * Takes one of several alternatives at a place in a command. Each possible value becomes a
 * Modifier with its own keyword, and match and parse both try the choices in the order they were
 * added, taking the first that fits. getSyntax lists the alternatives for help and error texts.
 */
package com.alvitra.slex.lang.modifier;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;
import com.alvitra.slex.lang.SyntaxHint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One keyword out of several: sub-modifiers or possible values.
 */
public class ChoiceModifier extends AbstractModifier {
    private final String name;
    private final List<AbstractModifier> choices = new ArrayList<>();

    public ChoiceModifier() {
        this(null);
    }

    public ChoiceModifier(String name) {
        this.name = name;
    }

    /** @param required whether one of the choices must be given */
    public ChoiceModifier(String name, boolean required) {
        this(name);
        this.required = required;
    }

    /** @param required whether one of the choices must be given */
    public ChoiceModifier(boolean required) {
        this((String) null);
        this.required = required;
    }

    /**
     * These overrides return this type so that a choice can be built in one chain.
     */
    @Override
    public ChoiceModifier setSyntaxHint(SyntaxHint syntaxHint) {
        super.setSyntaxHint(syntaxHint);
        return this;
    }

    @Override
    public ChoiceModifier setRequired(boolean required) {
        super.setRequired(required);
        return this;
    }

    public ChoiceModifier addModifier(AbstractModifier modifier) {
        choices.add(modifier);
        return this;
    }

    public ChoiceModifier addPossibleValues(String... values) {
        // Each value is its own keyword, so the statement records the value given: with ASC and
        // DESC, the word desc records DESC.
        Arrays.stream(values).forEach(value -> choices.add(new Modifier(value)));
        return this;
    }

    @Override
    public String match(String word) {
        // The first choice that accepts the word gives its keyword, or null when none does.
        for (AbstractModifier choice : choices) {
            String keyword = choice.match(word);
            if (keyword != null) {
                return keyword;
            }
        }
        return null;
    }

    /** The first choice found at the index. */
    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        // The order in which choices were added decides between choices that could both read the
        // words; a choice that throws ends the search.
        for (AbstractModifier choice : choices) {
            int next = choice.parse(words, index, statement);
            if (next != index) {
                return next;
            }
        }
        // The same index tells the caller that no choice was given; for a required choice at the
        // top of a command, DSLSyntax.parse then reports it missing.
        return index;
    }

    @Override
    public String getSyntax() {
        // For example, the values ASC and DESC are shown as { asc | desc }.
        return choices.stream().map(AbstractModifier::getSyntax).collect(Collectors.joining(" | ", "{ ", " }"));
    }
}
