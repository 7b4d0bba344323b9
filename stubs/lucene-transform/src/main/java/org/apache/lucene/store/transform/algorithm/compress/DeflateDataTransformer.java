/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. Compresses with java.util.zip's Deflater.
 */
package org.apache.lucene.store.transform.algorithm.compress;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import org.apache.lucene.store.transform.algorithm.StoreDataTransformer;

public class DeflateDataTransformer implements StoreDataTransformer {
    private final int level;

    /**
     * @param level   a Deflater level, e.g. Deflater.BEST_COMPRESSION
     * @param threads the caller passes 1; this stand-in always compresses on the calling thread
     */
    public DeflateDataTransformer(int level, int threads) {
        this.level = level;
    }

    public byte[] transform(byte[] data) {
        Deflater deflater = new Deflater(level);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
