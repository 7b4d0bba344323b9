package com.alvitra.sdo.tuple;

import java.util.ArrayList;

/**
 * A list of tuples.
 */
public class TupleSet extends ArrayList<Object> {
}
