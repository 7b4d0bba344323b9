package com.alvitra.sdo.tuple;

import java.util.ArrayList;

/**
 * A list of triples.
 */
public class TripleSet extends ArrayList<Object> {
}
