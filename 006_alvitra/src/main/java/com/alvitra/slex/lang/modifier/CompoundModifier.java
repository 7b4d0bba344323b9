package com.alvitra.slex.lang.modifier;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Modifiers that follow one another; it is given when its first one is.
 */
public class CompoundModifier extends AbstractModifier {
    private final List<AbstractModifier> parts = new ArrayList<>();

    public CompoundModifier() {
    }

    /** @param name the name the compound is known by */
    public CompoundModifier(String name) {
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
        int next = parts.get(0).parse(words, index, statement);
        if (next == index) {
            return index;
        }
        for (AbstractModifier part : parts.subList(1, parts.size())) {
            next = part.parse(words, next, statement);
        }
        return next;
    }

    @Override
    public String getSyntax() {
        return parts.stream().map(AbstractModifier::getCompactSyntax).collect(Collectors.joining(" "));
    }
}
