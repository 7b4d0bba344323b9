package com.alvitra.cli.ds.collection;

import java.util.ArrayList;

/**
 * The aspects of a collection value, in order.
 */
public class Aspects extends ArrayList<Object> {
}
