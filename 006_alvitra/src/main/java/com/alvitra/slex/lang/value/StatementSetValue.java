package com.alvitra.slex.lang.value;

import com.alvitra.slex.lang.DSLStatement;

import java.util.List;

/**
 * The values of a set parameter (or the elements of a block): one statement of its element
 * parameters each.
 */
public class StatementSetValue {
    private final List<DSLStatement> elements;

    public StatementSetValue(List<DSLStatement> elements) {
        this.elements = elements;
    }

    public List<DSLStatement> getElements() {
        return elements;
    }

    public int size() {
        return elements.size();
    }

    public DSLStatement getElement(int index) {
        return elements.get(index);
    }
}
