/*
 * Gives Lucene random-access reads over a file laid out as a header followed by sectors, each a
 * 16-byte sector header and its encrypted payload. A read adds the slice offset to the position
 * and splits the result into a sector number and an offset within it. It decrypts that sector into
 * a plain buffer once and serves bytes from it until another sector is needed. Slices and clones
 * share the channel, header and cipher context but own their buffers, position and cached sector.
 */
package org.apache.lucene.store.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.crypto.spi.FileHeader;

/**
 * Reads an encrypted file (or a slice of it) by decrypting one sector at a time. Clones and slices
 * share the channel, which only the original closes, and keep their own position and sector.
 */
class EncryptedFSIndexInput extends IndexInput {
    private final FileChannel channel;
    private final FileHeader header;
    private final int sectorSize;
    private final ThreadLocalIndexEncryptionConfiguration context;
    /**
     * Start of this view in the file's plain bytes: 0 for a whole file, the sum of the slice
     * offsets for a slice.
     */
    private final long offset;
    private final long length;
    private boolean isClone;
    private ByteBuffer encrypted;
    private ByteBuffer plain;
    /**
     * Sector now decrypted in plain, or -1 when none is loaded, a value no real sector index has.
     */
    private long loadedSector = -1;
    /**
     * Position relative to offset, from 0 up to length.
     */
    private long position;

    EncryptedFSIndexInput(String name, FileChannel channel, FileHeader header, int sectorSize,
                          ThreadLocalIndexEncryptionConfiguration context, long offset, long length) {
        super("EncryptedFSIndexInput(" + name + ")");
        this.channel = channel;
        this.header = header;
        this.sectorSize = sectorSize;
        this.context = context;
        this.offset = offset;
        this.length = length;
    }

    private void loadSector(long sector) throws IOException {
        if (sector == loadedSector) {
            return;
        }
        // Buffers are allocated on first load, so a clone that never reads allocates nothing.
        if (plain == null) {
            encrypted = ByteBuffer.allocate(SectorUtil.SECTOR_HEADER_SIZE + sectorSize);
            plain = ByteBuffer.allocate(sectorSize);
        }
        encrypted.clear();
        // Sector n starts after the file header and n stored sectors; with 4096-byte sectors,
        // sector 2 starts at header length + 2 * 4112.
        long filePosition = header.length() + sector * (SectorUtil.SECTOR_HEADER_SIZE + sectorSize);
        // Positional reads leave the shared channel's position alone; the loop ends when the
        // buffer is full or read returns -1 at end of file, which leaves a short last sector.
        while (encrypted.hasRemaining() && channel.read(encrypted, filePosition + encrypted.position()) > 0) {
        }
        encrypted.flip();
        SectorMetadata metadata = SectorUtil.readSectorHeader(encrypted);
        // The stored index catches a sector read from the wrong place, and the stored size must
        // fit in the bytes actually read.
        if (metadata.getSectorIndex() != sector || metadata.getEncryptedPayloadSize() > encrypted.remaining()) {
            throw new IOException("corrupt sector " + sector + " in " + this);
        }
        // The header has been consumed, so this limit leaves exactly the stored payload to
        // decrypt, shorter for the last sector.
        encrypted.limit(SectorUtil.SECTOR_HEADER_SIZE + metadata.getEncryptedPayloadSize());
        plain.clear();
        context.crypt(header, sector, sectorSize, encrypted, plain);
        // plain's limit is now the payload length, which readBytes treats as the end of the
        // sector.
        plain.flip();
        loadedSector = sector;
    }

    @Override
    public byte readByte() throws IOException {
        if (position >= length) {
            throw new EOFException("read past EOF: " + this);
        }
        long absolute = offset + position;
        // With 4096-byte sectors, offset 100 and position 4000, absolute 4100 is byte 4 of sector
        // 1.
        loadSector(absolute / sectorSize);
        position++;
        return plain.get((int) (absolute % sectorSize));
    }

    @Override
    public void readBytes(byte[] b, int off, int len) throws IOException {
        // The whole range is checked first, so a failing call reads nothing and leaves the
        // position unchanged.
        if (position + len > length) {
            throw new EOFException("read past EOF: " + this);
        }
        while (len > 0) {
            long absolute = offset + position;
            loadSector(absolute / sectorSize);
            int inSector = (int) (absolute % sectorSize);
            // Copies up to the end of the loaded payload; the next pass of the loop loads the
            // following sector.
            int n = Math.min(len, plain.limit() - inSector);
            // Absolute get leaves plain's own position untouched, so in-sector offsets always
            // count from zero.
            plain.get(inSector, b, off, n);
            position += n;
            off += n;
            len -= n;
        }
    }

    @Override
    public long getFilePointer() {
        return position;
    }

    @Override
    public void seek(long pos) throws IOException {
        // Seeking to length itself is allowed; the next read then reports EOF.
        if (pos < 0 || pos > length) {
            throw new EOFException("seek past EOF (" + pos + "): " + this);
        }
        position = pos;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public IndexInput slice(String sliceDescription, long sliceOffset, long sliceLength) throws IOException {
        // Bounds are relative to this view, and the new offset adds to ours, so slices of slices
        // reach the right file bytes.
        if (sliceOffset < 0 || sliceLength < 0 || sliceOffset + sliceLength > length) {
            throw new IllegalArgumentException("slice out of bounds: " + sliceDescription);
        }
        EncryptedFSIndexInput slice = new EncryptedFSIndexInput(getFullSliceDescription(sliceDescription),
                channel, header, sectorSize, context, offset + sliceOffset, sliceLength);
        // Marked as a clone so closing the slice leaves the shared channel open.
        slice.isClone = true;
        return slice;
    }

    @Override
    public EncryptedFSIndexInput clone() {
        EncryptedFSIndexInput clone = (EncryptedFSIndexInput) super.clone();
        clone.isClone = true;
        // super.clone copies the buffer references; dropping them keeps one clone's sector load
        // from overwriting another's bytes.
        clone.encrypted = null;
        clone.plain = null;
        // Forces the clone to load its own sector on its first read.
        clone.loadedSector = -1;
        return clone;
    }

    @Override
    public void close() throws IOException {
        if (!isClone) {
            channel.close();
        }
    }
}
