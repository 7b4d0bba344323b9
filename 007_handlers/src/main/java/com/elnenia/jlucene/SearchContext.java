package com.elnenia.jlucene;

import org.apache.lucene.document.LongField;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortedNumericSelector;

/**
 * What one search returns: the best {@code limit} hits by score, equal scores by _id ascending.
 */
public class SearchContext {
    private static final Sort SORT = new Sort(SortField.FIELD_SCORE,
            LongField.newSortField(ColumnInfo.ID, false, SortedNumericSelector.Type.MIN));

    private final int limit;

    public SearchContext(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public Sort getSort() {
        return SORT;
    }
}
