/*
 * Stand-in for the lucene-transform library (not served by any registry): only the members that
 * 009_util calls. Wraps an FSDirectory: each file is kept in memory while it is written and, when
 * closed, stored as its plain length followed by the store transformer's output. Reading reverses
 * that with the read transformer, so nothing reaches the disk untransformed.
 */
package org.apache.lucene.store.transform;

import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.transform.algorithm.ReadDataTransformer;
import org.apache.lucene.store.transform.algorithm.StoreDataTransformer;

public class TransformedDirectory extends Directory {
    private final FSDirectory directory;
    private final StoreDataTransformer storeTransformer;
    private final ReadDataTransformer readTransformer;

    public TransformedDirectory(FSDirectory directory, StoreDataTransformer storeTransformer, ReadDataTransformer readTransformer) {
        this.directory = directory;
        this.storeTransformer = storeTransformer;
        this.readTransformer = readTransformer;
    }

    public String[] list() throws IOException {
        return directory.list();
    }

    public boolean fileExists(String name) throws IOException {
        return directory.fileExists(name);
    }

    public long fileModified(String name) throws IOException {
        return directory.fileModified(name);
    }

    public void touchFile(String name) throws IOException {
        directory.touchFile(name);
    }

    public void deleteFile(String name) throws IOException {
        directory.deleteFile(name);
    }

    public void renameFile(String from, String to) throws IOException {
        directory.renameFile(from, to);
    }

    public long fileLength(String name) throws IOException {
        IndexInput in = directory.openInput(name);
        try {
            return in.readLong();
        } finally {
            in.close();
        }
    }

    public IndexOutput createOutput(String name) throws IOException {
        return new TransformingOutput(name);
    }

    public IndexInput openInput(String name) throws IOException {
        IndexInput in = directory.openInput(name);
        try {
            long plainLength = in.readLong();
            byte[] stored = new byte[(int) (in.length() - 8)];
            in.readBytes(stored, 0, stored.length);
            byte[] plain = readTransformer.transform(stored);
            if (plain.length != plainLength) {
                throw new IOException("file " + name + " does not restore to its stored length");
            }
            return new PlainInput(plain);
        } finally {
            in.close();
        }
    }

    public void sync(String name) throws IOException {
        directory.sync(name);
    }

    public Lock makeLock(String name) {
        return directory.makeLock(name);
    }

    public void clearLock(String name) throws IOException {
        directory.clearLock(name);
    }

    public String getLockID() {
        return directory.getLockID();
    }

    public void close() throws IOException {
        directory.close();
    }

    /** Collects the whole file in memory (Lucene seeks back while writing) and stores it on close. */
    private final class TransformingOutput extends IndexOutput {
        private final String name;
        private byte[] buffer = new byte[4096];
        private int position;
        private int length;
        private boolean closed;

        TransformingOutput(String name) {
            this.name = name;
        }

        public void writeByte(byte b) {
            ensureCapacity(position + 1);
            buffer[position++] = b;
            length = Math.max(length, position);
        }

        public void writeBytes(byte[] b, int offset, int count) {
            ensureCapacity(position + count);
            System.arraycopy(b, offset, buffer, position, count);
            position += count;
            length = Math.max(length, position);
        }

        private void ensureCapacity(int size) {
            if (size > buffer.length) {
                buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
            }
        }

        /**
         * Lucene's IndexOutput contract has flush push buffered bytes out, but this stub's flush
         * does nothing: no byte of this output reaches the wrapped FSDirectory before close
         * transforms and writes the whole file.
         */
        public void flush() {
        }

        public void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            byte[] stored = storeTransformer.transform(Arrays.copyOf(buffer, length));
            IndexOutput out = directory.createOutput(name);
            try {
                out.writeLong(length);
                out.writeBytes(stored, stored.length);
            } finally {
                out.close();
            }
        }

        public long getFilePointer() {
            return position;
        }

        public void seek(long pos) {
            position = (int) pos;
        }

        public long length() {
            return length;
        }
    }

    /** Serves a restored file from memory; clones share the bytes and keep their own position. */
    private static final class PlainInput extends IndexInput {
        private final byte[] data;
        private int position;

        PlainInput(byte[] data) {
            this.data = data;
        }

        public byte readByte() throws IOException {
            if (position >= data.length) {
                throw new IOException("read past EOF");
            }
            return data[position++];
        }

        public void readBytes(byte[] b, int offset, int len) throws IOException {
            if (position + len > data.length) {
                throw new IOException("read past EOF");
            }
            System.arraycopy(data, position, b, offset, len);
            position += len;
        }

        public void close() {
        }

        public long getFilePointer() {
            return position;
        }

        public void seek(long pos) {
            position = (int) pos;
        }

        public long length() {
            return data.length;
        }
    }
}
