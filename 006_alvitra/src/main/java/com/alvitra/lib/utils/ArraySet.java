package com.alvitra.lib.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * A set kept in insertion order that can also be read by index; adding or setting an element it
 * holds does nothing.
 */
public class ArraySet<E> extends ArrayList<E> implements Set<E> {

    @Override
    public boolean add(E element) {
        return !contains(element) && super.add(element);
    }

    @Override
    public void add(int index, E element) {
        if (!contains(element)) {
            super.add(index, element);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        return addAll(size(), elements);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> elements) {
        int at = index;
        for (E element : elements) {
            if (!contains(element)) {
                super.add(at++, element);
            }
        }
        return at != index;
    }

    @Override
    public E set(int index, E element) {
        return indexOf(element) < 0 ? super.set(index, element) : get(index);
    }
}
