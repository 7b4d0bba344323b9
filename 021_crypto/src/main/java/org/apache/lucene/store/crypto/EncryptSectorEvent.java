package org.apache.lucene.store.crypto;

import java.nio.ByteBuffer;

import com.datastax.bdp.shade.com.lmax.disruptor.EventFactory;

/**
 * A full (or, at close, the last) plain sector of an output, waiting on a ring to be encrypted.
 */
class EncryptSectorEvent {
    EncryptedFSIndexOutput output;
    ByteBuffer plainSector;
    long sectorIndex;

    static class EncryptSectorEventFactory implements EventFactory<EncryptSectorEvent> {
        @Override
        public EncryptSectorEvent newInstance() {
            return new EncryptSectorEvent();
        }
    }
}
