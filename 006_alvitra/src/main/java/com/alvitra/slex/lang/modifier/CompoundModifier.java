package com.alvitra.slex.lang.modifier;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Modifiers that follow one another, each in its place; one not required may be left out. It is
 * given when one of them is; a required one missing after another was given is refused.
 */
public class CompoundModifier extends AbstractModifier {
    private final List<AbstractModifier> parts = new ArrayList<>();

    public CompoundModifier() {
    }

    /** @param name the name the compound is known by */
    public CompoundModifier(String name) {
    }

    /** @param required whether the command must give it */
    public CompoundModifier(boolean required) {
        this.required = required;
    }

    public CompoundModifier(String name, boolean required) {
        this(required);
    }

    public CompoundModifier addModifier(AbstractModifier modifier) {
        parts.add(modifier);
        return this;
    }

    @Override
    public String match(String word) {
        return parts.isEmpty() ? null : parts.get(0).match(word);
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        int next = index;
        for (AbstractModifier part : parts) {
            int after = part.parse(words, next, statement);
            if (after == next && part.isRequired()) {
                if (next == index) {
                    return index;
                }
                throw new ParsingException(part.getSyntax() + " is missing.");
            }
            next = after;
        }
        return next;
    }

    @Override
    public String getSyntax() {
        return parts.stream().map(AbstractModifier::getCompactSyntax).collect(Collectors.joining(" "));
    }
}
