/*
 * Consumes ring events on a worker thread. For each plain sector it writes a 16-byte sector
 * header, encrypts the payload after it, and writes the result at the sector's place in the
 * output's file. It then returns the plain buffer to the pool and reports completion to the
 * output. A latch signals that the worker has started.
 */
package org.apache.lucene.store.crypto;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import com.datastax.bdp.shade.com.lmax.disruptor.EventHandler;
import com.datastax.bdp.shade.com.lmax.disruptor.LifecycleAware;

/**
 * The worker of one ring: encrypts each sector, writes it at its place in the file, gives the plain
 * buffer back to the pool and tells the output that the sector is done.
 */
class EncryptSectorEventHandler implements EventHandler<EncryptSectorEvent>, LifecycleAware {
    private final ThreadLocalIndexEncryptionConfiguration context;
    private final BufferPool bufferPool;
    private final CountDownLatch startupLatch;
    /**
     * Reused across events and grown when a larger plain buffer arrives; only this handler's
     * worker thread touches it.
     */
    private ByteBuffer sector;

    EncryptSectorEventHandler(ThreadLocalIndexEncryptionConfiguration context, BufferPool bufferPool, CountDownLatch startupLatch) {
        this.context = context;
        this.bufferPool = bufferPool;
        this.startupLatch = startupLatch;
    }

    @Override
    public void onEvent(EncryptSectorEvent event, long sequence, boolean endOfBatch) {
        EncryptedFSIndexOutput output = event.output;
        ByteBuffer plain = event.plainSector;
        // The ring reuses the event slot, so its references are cleared to avoid holding the
        // output and buffer until the slot comes round again.
        event.output = null;
        event.plainSector = null;
        Throwable failure = null;
        try {
            if (sector == null || sector.capacity() < SectorUtil.SECTOR_HEADER_SIZE + plain.capacity()) {
                sector = ByteBuffer.allocate(SectorUtil.SECTOR_HEADER_SIZE + plain.capacity());
            }
            sector.clear();
            // Both header sizes get the plain size, since CTR yields as many bytes as it takes; a
            // last sector of 100 bytes gets sizes 100 and 100.
            int size = plain.remaining();
            SectorUtil.writeSectorHeader(sector, new SectorMetadata(size, size, event.sectorIndex));
            // The counter comes from the file header and sector index, so the reader decrypts this
            // sector with the same call.
            context.crypt(output.header, event.sectorIndex, plain.capacity(), plain, sector);
            sector.flip();
            output.writeSector(event.sectorIndex, sector);
        } catch (Throwable t) {
            failure = t;
        } finally {
            bufferPool.release(plain);
            output.sectorDone(failure);
        }
    }

    @Override
    public void onStart() {
        // Lets whoever waits on the latch know this worker is running before sectors are
        // published.
        startupLatch.countDown();
    }

    @Override
    public void onShutdown() {
    }
}
