package com.alvitra.ds.schema.collection.fspace.table;

import com.alvitra.ds.schema.collection.AbstractCollection;
import com.alvitra.lib.utils.Pair;
import java.util.List;

/**
 * A table collection over the lines of a journal file.
 */
public abstract class JournalFileTableCollection extends AbstractCollection {
    /**
     * The columns a journal file table adds beside the file's own fields (name, SQL type name);
     * no journal file table type here adds any.
     */
    public static List<Pair<String, String>> listSpecificJftColumns() {
        return List.of();
    }
}
