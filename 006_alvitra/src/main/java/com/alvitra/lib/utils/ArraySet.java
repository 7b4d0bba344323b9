package com.alvitra.lib.utils;

import java.util.ArrayList;
import java.util.Set;

/**
 * A set kept in insertion order that can also be read by index; adding an element it holds does
 * nothing.
 */
public class ArraySet<E> extends ArrayList<E> implements Set<E> {

    @Override
    public boolean add(E element) {
        return !contains(element) && super.add(element);
    }
}
