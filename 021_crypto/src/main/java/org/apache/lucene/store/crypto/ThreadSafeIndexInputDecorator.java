/*
 * Wraps an IndexInput so each call holds this wrapper's monitor, letting threads share one
 * instance without their calls interleaving in the delegate. The lock covers a single call, so
 * another thread can still run between one thread's seek and its read. Slices and clones get their
 * own wrapper and monitor.
 */
package org.apache.lucene.store.crypto;

import java.io.IOException;

import org.apache.lucene.store.IndexInput;

/**
 * Serialises every call on the wrapped input. Clones and slices are decorated in turn.
 */
class ThreadSafeIndexInputDecorator extends IndexInput {
    /**
     * Not final because clone swaps in a clone of the delegate.
     */
    private IndexInput delegate;

    ThreadSafeIndexInputDecorator(IndexInput delegate) {
        super(delegate.toString());
        this.delegate = delegate;
    }

    @Override
    public synchronized byte readByte() throws IOException {
        return delegate.readByte();
    }

    @Override
    public synchronized void readBytes(byte[] b, int offset, int len) throws IOException {
        delegate.readBytes(b, offset, len);
    }

    @Override
    public synchronized long getFilePointer() {
        return delegate.getFilePointer();
    }

    @Override
    public synchronized void seek(long pos) throws IOException {
        delegate.seek(pos);
    }

    @Override
    public synchronized long length() {
        return delegate.length();
    }

    @Override
    public synchronized IndexInput slice(String sliceDescription, long offset, long length) throws IOException {
        // The slice gets a new wrapper with its own monitor, so calls on it do not block this
        // input.
        return new ThreadSafeIndexInputDecorator(delegate.slice(sliceDescription, offset, length));
    }

    @Override
    public synchronized ThreadSafeIndexInputDecorator clone() {
        ThreadSafeIndexInputDecorator clone = (ThreadSafeIndexInputDecorator) super.clone();
        // super.clone copied the delegate reference; replacing it gives the clone its own
        // position.
        clone.delegate = delegate.clone();
        return clone;
    }

    @Override
    public synchronized void close() throws IOException {
        delegate.close();
    }
}
