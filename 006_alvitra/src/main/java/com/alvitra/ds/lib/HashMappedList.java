package com.alvitra.ds.lib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps its entries in the order they were put.
 */
public class HashMappedList {
    private final Map<Object, Object> entries = new LinkedHashMap<>();

    public Object get(Object key) {
        return entries.get(key);
    }

    public Object put(Object key, Object value) {
        return entries.put(key, value);
    }

    public Values values() {
        return new Values();
    }

    /**
     * The values of the map, as they are when iterated.
     */
    public class Values {
        public Iterator iterator() {
            java.util.Iterator<Object> values = new ArrayList<>(entries.values()).iterator();
            return new Iterator() {
                @Override
                public boolean hasNext() {
                    return values.hasNext();
                }

                @Override
                public Object next() {
                    return values.next();
                }
            };
        }
    }
}
