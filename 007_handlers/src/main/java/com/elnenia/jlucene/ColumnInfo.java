package com.elnenia.jlucene;

/**
 * A text column of the indexed rows (request parameter "fields"). Every row also has the number
 * column {@link #ID}, which the index is sorted by and searches return.
 */
public class ColumnInfo {
    public static final String ID = "_id";

    private final String name;

    public ColumnInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
