/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. A read transformer turns the bytes kept on disk back into the plain bytes.
 */
package org.apache.lucene.store.transform.algorithm;

import java.io.IOException;

public interface ReadDataTransformer {
    byte[] transform(byte[] data) throws IOException;
}
