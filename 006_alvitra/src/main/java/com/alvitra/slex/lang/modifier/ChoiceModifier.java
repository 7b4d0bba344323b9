package com.alvitra.slex.lang.modifier;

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

    public ChoiceModifier addModifier(Modifier modifier) {
        choices.add(modifier);
        return this;
    }

    public ChoiceModifier addPossibleValues(String... values) {
        Arrays.stream(values).forEach(value -> choices.add(new Modifier(value)));
        return this;
    }

    @Override
    public String match(String word) {
        for (AbstractModifier choice : choices) {
            String keyword = choice.match(word);
            if (keyword != null) {
                return keyword;
            }
        }
        return null;
    }

    @Override
    public String getSyntax() {
        return choices.stream().map(AbstractModifier::getSyntax).collect(Collectors.joining(" | ", "{ ", " }"));
    }
}
