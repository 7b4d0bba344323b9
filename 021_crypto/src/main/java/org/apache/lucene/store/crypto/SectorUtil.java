package org.apache.lucene.store.crypto;

import java.nio.ByteBuffer;

/**
 * Reads and writes the sector header: int plain size, int encrypted size, long sector index.
 */
final class SectorUtil {
    static final int SECTOR_HEADER_SIZE = 16;

    private SectorUtil() {
    }

    static SectorMetadata readSectorHeader(ByteBuffer buffer) {
        return new SectorMetadata(buffer.getInt(), buffer.getInt(), buffer.getLong());
    }

    static void writeSectorHeader(ByteBuffer buffer, SectorMetadata metadata) {
        buffer.putInt(metadata.getDecryptedPayloadSize())
              .putInt(metadata.getEncryptedPayloadSize())
              .putLong(metadata.getSectorIndex());
    }
}
