/*
 * Chains two iterators: all of first, then all of second.
 */
package com.alvitra.ds.lib;

import java.util.NoSuchElementException;

/**
 * Iterates the elements of one iterator, then those of another.
 */
public class WrapperIterator implements Iterator {
    private final Iterator first;
    private final Iterator second;

    public WrapperIterator(Iterator first, Iterator second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean hasNext() {
        return first.hasNext() || second.hasNext();
    }

    @Override
    public Object next() {
        // first is checked on every call, so it is drained before second is read; with both empty,
        // next throws NoSuchElementException.
        if (first.hasNext()) {
            return first.next();
        }
        if (second.hasNext()) {
            return second.next();
        }
        throw new NoSuchElementException();
    }
}
