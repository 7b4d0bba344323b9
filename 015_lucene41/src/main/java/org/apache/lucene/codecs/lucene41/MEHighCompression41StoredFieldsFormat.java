/*
 * Compressing stored-fields format with the same mode and chunk size as
 * Lucene41StoredFieldsFormat, but under its own name.
 */
package org.apache.lucene.codecs.lucene41;

import org.apache.lucene.codecs.compressing.CompressingStoredFieldsFormat;
import org.apache.lucene.codecs.compressing.CompressionMode;

public final class MEHighCompression41StoredFieldsFormat extends CompressingStoredFieldsFormat {
    public MEHighCompression41StoredFieldsFormat() {
        // The distinct name string keeps this a separate format identifier even though its
        // settings match Lucene41StoredFields.
        super("MEHighCompression41StoredFieldsFormat", CompressionMode.HIGH_COMPRESSION, 1 << 14);
    }
}
