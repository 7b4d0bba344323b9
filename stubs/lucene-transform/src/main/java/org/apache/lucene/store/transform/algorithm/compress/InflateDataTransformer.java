/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. Decompresses what DeflateDataTransformer wrote.
 */
package org.apache.lucene.store.transform.algorithm.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.lucene.store.transform.algorithm.ReadDataTransformer;

public class InflateDataTransformer implements ReadDataTransformer {

    public byte[] transform(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 64);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated compressed data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("corrupt compressed data", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
