package com.alvitra.lib.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map kept in insertion order; its keys come as an {@link ArraySet} and its values as a list, in
 * that order.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> {

    @Override
    public ArraySet<K> keySet() {
        ArraySet<K> keys = new ArraySet<>();
        keys.addAll(super.keySet());
        return keys;
    }

    @Override
    public ArrayList<V> values() {
        return new ArrayList<>(super.values());
    }
}
