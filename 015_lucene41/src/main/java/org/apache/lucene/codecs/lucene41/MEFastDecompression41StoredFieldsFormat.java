/*
 * Compressing stored-fields format whose FAST_DECOMPRESSION mode favors cheap reads over
 * compression ratio, with 16384-byte chunks.
 */
package org.apache.lucene.codecs.lucene41;

import org.apache.lucene.codecs.compressing.CompressingStoredFieldsFormat;
import org.apache.lucene.codecs.compressing.CompressionMode;

public final class MEFastDecompression41StoredFieldsFormat extends CompressingStoredFieldsFormat {
    public MEFastDecompression41StoredFieldsFormat() {
        // Documents are buffered until about 1 << 14 bytes have gathered, then compressed together
        // as a single chunk.
        super("MEFastDecompression41StoredFieldsFormat", CompressionMode.FAST_DECOMPRESSION, 1 << 14);
    }
}
