package org.apache.lucene.store.crypto;

/**
 * The 16-byte header in front of each sector: plain and encrypted payload sizes and the sector's
 * index in the file.
 */
class SectorMetadata {
    private final int decryptedPayloadSize;
    private final int encryptedPayloadSize;
    private final long sectorIndex;

    SectorMetadata(int decryptedPayloadSize, int encryptedPayloadSize, long sectorIndex) {
        this.decryptedPayloadSize = decryptedPayloadSize;
        this.encryptedPayloadSize = encryptedPayloadSize;
        this.sectorIndex = sectorIndex;
    }

    int getDecryptedPayloadSize() {
        return decryptedPayloadSize;
    }

    int getEncryptedPayloadSize() {
        return encryptedPayloadSize;
    }

    long getSectorIndex() {
        return sectorIndex;
    }
}
