/*
 * Compressing stored-fields format tuned for write speed, using FAST mode and 16384-byte (1 << 14)
 * chunks.
 */
package org.apache.lucene.codecs.lucene41;

import org.apache.lucene.codecs.compressing.CompressingStoredFieldsFormat;
import org.apache.lucene.codecs.compressing.CompressionMode;

public final class MEFast41StoredFieldsFormat extends CompressingStoredFieldsFormat {
    public MEFast41StoredFieldsFormat() {
        // The chunk size matches the other formats here; only the name string and the compression
        // mode differ.
        super("MEFast41StoredFieldsFormat", CompressionMode.FAST, 1 << 14);
    }
}
