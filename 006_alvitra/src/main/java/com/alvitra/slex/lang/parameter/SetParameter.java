package com.alvitra.slex.lang.parameter;

import com.alvitra.sdo.operation.ParsingException;
import com.alvitra.slex.lang.DSLStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values in parentheses, separated by commas: ('a', 'b'). Each value is read by the
 * set's element parameter.
 */
public class SetParameter extends AbstractParameter {
    private AbstractParameter element;

    public SetParameter(String name) {
        super(name);
    }

    /** A set of values each read by the element parameter. */
    public SetParameter(String name, AbstractParameter element) {
        super(name);
        this.element = element;
    }

    /** The parameter each value of the set is. */
    public SetParameter addParameter(AbstractParameter element) {
        this.element = element;
        return this;
    }

    @Override
    public int parse(String[] words, int index, DSLStatement statement) throws ParsingException {
        StringBuilder text = new StringBuilder(words[index++]);
        while (!text.toString().endsWith(")") && index < words.length) {
            text.append(' ').append(words[index++]);
        }
        String list = text.toString();
        if (!list.startsWith("(") || !list.endsWith(")")) {
            throw new ParsingException(getName() + " must be a list in parentheses: ('a', 'b').");
        }
        List<DSLStatement> elements = new ArrayList<>();
        for (String value : list.substring(1, list.length() - 1).split(",")) {
            if (value.trim().isEmpty()) {
                throw new ParsingException(element.getName() + " must not be empty.");
            }
            DSLStatement values = new DSLStatement();
            element.parse(new String[] {value.trim()}, 0, values);
            elements.add(values);
        }
        statement.putSet(getName(), elements);
        return index;
    }

    @Override
    public void check(String value) throws ParsingException {
        element.check(value);
    }
}
