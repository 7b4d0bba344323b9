/*
 * Declares positioned access to a file for the stores: seek sets the position that getFilePointer
 * reports, the reads and writes of bytes, ints and longs work on the file, and setLength and
 * ensureLength report their outcome as a boolean.
 */
package com.alvitra.lib.file;

import java.io.IOException;

/**
 * A file read and written at positions, as the dataspace stores use it.
 */
public interface RandomAccessInterface {
    long length() throws IOException;

    void seek(long position) throws IOException;

    long getFilePointer() throws IOException;

    int read() throws IOException;

    void read(byte[] b, int offset, int length) throws IOException;

    long readLong() throws IOException;

    int readInt() throws IOException;

    void write(byte[] b, int off, int length) throws IOException;

    void writeInt(int i) throws IOException;

    void writeLong(long i) throws IOException;

    boolean setLength(long newLength);

    boolean ensureLength(long newLength);

    boolean isReadOnly();

    void synch();

    void close() throws IOException;
}
