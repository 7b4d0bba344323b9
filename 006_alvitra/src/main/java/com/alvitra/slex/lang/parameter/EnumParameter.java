/*
 * Accepts the name of any constant of the given enum type, matched without regard to case; a
 * refusal lists every constant in lower case, joined by commas.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A parameter that takes the name of one constant of an enum, in any case.
 */
public class EnumParameter extends AbstractParameter {
    private final Class<? extends Enum<?>> type;

    public EnumParameter(String name, Class<? extends Enum<?>> type) {
        super(name);
        this.type = type;
    }

    @Override
    public void check(String value) throws ParsingException {
        // The first constant whose name matches ends the check.
        for (Enum<?> constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value)) {
                return;
            }
        }
        throw new ParsingException("'" + value + "' is not one of " + Arrays.stream(type.getEnumConstants())
            .map(constant -> constant.name().toLowerCase()).collect(Collectors.joining(", ")) + " for " + getName() + ".");
    }
}
