/*
 * Encrypts a file in two stages. The caller's thread fills a plain sector buffer and, when it is
 * full, publishes it to a ring with its sector index. A worker then encrypts the sector and calls
 * writeSector and then sectorDone. A pending-sector count under this object's monitor links the
 * two sides: publishing raises it, sectorDone lowers it, and sync and close wait for it to reach
 * zero. The first worker failure is kept and thrown by the next publish, sync or close.
 */
package org.apache.lucene.store.crypto;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.zip.CRC32;

import com.datastax.bdp.shade.com.lmax.disruptor.RingBuffer;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.crypto.spi.FileHeader;

/**
 * Writes the header, then collects the plain bytes in sector buffers. Each full sector, and the
 * last one at close, is published to the output's ring; a worker encrypts it and writes it at
 * header length + index * (16 + sector size). The checksum is over the plain bytes.
 */
class EncryptedFSIndexOutput extends IndexOutput {
    /**
     * Read by the worker, which passes it to the cipher to derive the sector's counter.
     */
    final FileHeader header;
    private final FileChannel channel;
    private final int sectorSize;
    private final RingBuffer<EncryptSectorEvent> ringBuffer;
    private final BufferPool bufferPool;
    private final Runnable onClose;
    private final CRC32 crc = new CRC32();
    /**
     * The sector being filled; it belongs to this output until published, then to the worker,
     * which returns it to the pool.
     */
    private ByteBuffer current;
    private long sectorIndex;
    private long filePointer;
    /**
     * Guarded by this: sectors published but not yet reported done.
     */
    private int pendingSectors;
    /**
     * First worker error only; later errors are dropped in sectorDone.
     */
    private Throwable failure;
    private boolean closed;

    EncryptedFSIndexOutput(Path directory, String name, FileHeader header, int sectorSize,
                           RingBuffer<EncryptSectorEvent> ringBuffer, BufferPool bufferPool, Runnable onClose) throws IOException {
        super("EncryptedFSIndexOutput(path=\"" + directory.resolve(name) + "\")", name);
        this.header = header;
        this.sectorSize = sectorSize;
        this.ringBuffer = ringBuffer;
        this.bufferPool = bufferPool;
        this.onClose = onClose;
        // CREATE_NEW fails if the file already exists, so an existing file is never overwritten.
        this.channel = FileChannel.open(directory.resolve(name), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        try {
            header.write(channel);
        } catch (IOException | RuntimeException e) {
            // The caller gets no output to close when construction fails, so the channel is closed
            // here.
            channel.close();
            throw e;
        }
        this.current = bufferPool.acquire();
    }

    @Override
    public void writeByte(byte b) throws IOException {
        // There is always room: a buffer is published as soon as it fills, so current is never
        // full when a write starts.
        current.put(b);
        crc.update(b);
        filePointer++;
        if (!current.hasRemaining()) {
            publishSector();
        }
    }

    @Override
    public void writeBytes(byte[] b, int offset, int length) throws IOException {
        // CRC and pointer take all bytes at once; the loop then spreads them over sectors, e.g.
        // 5000 bytes with 1000 free fill current, publish it and put 4000 in the next 4096-byte
        // buffer.
        crc.update(b, offset, length);
        filePointer += length;
        while (length > 0) {
            int n = Math.min(length, current.remaining());
            current.put(b, offset, n);
            offset += n;
            length -= n;
            if (!current.hasRemaining()) {
                publishSector();
            }
        }
    }

    private void publishSector() throws IOException {
        // Reports a worker failure before more work is queued.
        checkFailure();
        current.flip();
        synchronized (this) {
            // Counted before publishing, so a fast worker's sectorDone cannot drive the count
            // below zero or let awaitSectors see zero too early.
            pendingSectors++;
        }
        // Waits while the ring is full, so writing slows to the workers' pace.
        long sequence = ringBuffer.next();
        try {
            EncryptSectorEvent event = ringBuffer.get(sequence);
            event.output = this;
            event.plainSector = current;
            event.sectorIndex = sectorIndex++;
        } finally {
            // A claimed sequence must be published, or the worker would stall behind it, so this
            // runs even if filling the event fails.
            ringBuffer.publish(sequence);
        }
        // A fresh buffer, since the published one now belongs to the worker.
        current = bufferPool.acquire();
    }

    /** Called by the worker with the encrypted sector, header included. */
    void writeSector(long index, ByteBuffer sector) throws IOException {
        // Same layout the reader uses: index 3 with 4096-byte sectors lands at header length + 3 *
        // 4112.
        long position = header.length() + index * (SectorUtil.SECTOR_HEADER_SIZE + sectorSize);
        // Positional writes may be partial and leave the channel position alone, so the loop
        // advances its own position.
        while (sector.hasRemaining()) {
            position += channel.write(sector, position);
        }
    }

    synchronized void sectorDone(Throwable error) {
        if (error != null && failure == null) {
            failure = error;
        }
        pendingSectors--;
        // Wakes awaitSectors, which checks the count again.
        notifyAll();
    }

    private synchronized void awaitSectors() throws IOException {
        try {
            while (pendingSectors > 0) {
                // wait releases the monitor, so workers can enter sectorDone meanwhile.
                wait();
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException("interrupted while sectors of " + getName() + " were encrypted");
        }
        checkFailure();
    }

    private synchronized void checkFailure() throws IOException {
        if (failure != null) {
            throw new IOException("encrypting " + getName() + " failed", failure);
        }
    }

    /** Waits until every published sector is on disk and forces the file to storage. */
    void sync() throws IOException {
        awaitSectors();
        // force(true) flushes file metadata as well as content.
        channel.force(true);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set before any work, so a second close returns at once, even after a failing first one.
        closed = true;
        try {
            // A partial last sector is published; an empty buffer goes straight back to the pool.
            if (current.position() > 0) {
                try {
                    publishSector();
                } catch (IOException e) {
                    // publishSector can only fail in checkFailure, before handing current over, so
                    // the buffer is still ours to release.
                    bufferPool.release(current);
                    try {
                        // Waits for sectors already queued so the channel is not closed under a
                        // writing worker; their error is attached as suppressed.
                        awaitSectors();
                    } catch (IOException suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
            } else {
                bufferPool.release(current);
            }
            // Throws the first worker failure, if any, once every queued sector has been handled.
            awaitSectors();
        } finally {
            // Runs even if waiting fails, so the file handle is closed and onClose always runs.
            channel.close();
            onClose.run();
        }
    }

    @Override
    public long getFilePointer() {
        // Counts plain bytes only, without the file header or sector headers.
        return filePointer;
    }

    @Override
    public long getChecksum() {
        return crc.getValue();
    }
}
