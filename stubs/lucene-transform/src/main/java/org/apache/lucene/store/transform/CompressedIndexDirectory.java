/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. A TransformedDirectory that only compresses.
 */
package org.apache.lucene.store.transform;

import java.util.zip.Deflater;

import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.transform.algorithm.compress.DeflateDataTransformer;
import org.apache.lucene.store.transform.algorithm.compress.InflateDataTransformer;

public class CompressedIndexDirectory extends TransformedDirectory {

    public CompressedIndexDirectory(FSDirectory directory) {
        super(directory, new DeflateDataTransformer(Deflater.BEST_COMPRESSION, 1), new InflateDataTransformer());
    }
}
