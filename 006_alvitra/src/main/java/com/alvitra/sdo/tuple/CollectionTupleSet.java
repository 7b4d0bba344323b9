package com.alvitra.sdo.tuple;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list of tuples of a collection, each a map of column name to value.
 */
public class CollectionTupleSet extends ArrayList<Map<String, Object>> {
}
