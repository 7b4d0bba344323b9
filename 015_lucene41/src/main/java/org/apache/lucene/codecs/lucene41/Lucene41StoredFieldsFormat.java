/*
 * Stored fields kept in Lucene's compressing format, using high-compression mode and chunks of 1
 * << 14 = 16384 bytes.
 */
package org.apache.lucene.codecs.lucene41;

import org.apache.lucene.codecs.compressing.CompressingStoredFieldsFormat;
import org.apache.lucene.codecs.compressing.CompressionMode;

public final class Lucene41StoredFieldsFormat extends CompressingStoredFieldsFormat {
    public Lucene41StoredFieldsFormat() {
        // The name is stored with the data to identify the format, so it must stay fixed once
        // segments exist.
        super("Lucene41StoredFields", CompressionMode.HIGH_COMPRESSION, 1 << 14);
    }
}
