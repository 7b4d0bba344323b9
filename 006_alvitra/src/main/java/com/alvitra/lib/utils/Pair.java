/*
 * Holds two mutable public values, with no equality or hashing of its own.
 */
package com.alvitra.lib.utils;

/**
 * Two values kept together.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
