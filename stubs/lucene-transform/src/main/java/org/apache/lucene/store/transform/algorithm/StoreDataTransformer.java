/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. A store transformer turns a file's plain bytes into the bytes kept on disk.
 */
package org.apache.lucene.store.transform.algorithm;

import java.io.IOException;

public interface StoreDataTransformer {
    byte[] transform(byte[] data) throws IOException;
}
