package com.alvitra.ds.navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a result held in memory, read one after another from before the first.
 */
public class RowSetNavigatorClient {
    private final List<Object[]> rows = new ArrayList<>();
    private int current = -1;

    public void add(Object[] row) {
        rows.add(row);
    }

    public boolean next() {
        if (current < rows.size()) {
            current++;
        }
        return current < rows.size();
    }

    /** Goes to the first row; false when there is none. */
    public boolean first() {
        current = 0;
        return !rows.isEmpty();
    }

    public Object[] getCurrent() {
        return rows.get(current);
    }

    public Object getCurrent(int column) {
        return rows.get(current)[column];
    }

    public int getSize() {
        return rows.size();
    }
}
