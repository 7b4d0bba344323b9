/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. Applies the first transformer, then the second.
 */
package org.apache.lucene.store.transform.algorithm;

import java.io.IOException;

public class StorePipeTransformer implements StoreDataTransformer {
    private final StoreDataTransformer first;
    private final StoreDataTransformer second;

    public StorePipeTransformer(StoreDataTransformer first, StoreDataTransformer second) {
        this.first = first;
        this.second = second;
    }

    public byte[] transform(byte[] data) throws IOException {
        return second.transform(first.transform(data));
    }
}
