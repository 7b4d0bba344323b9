package org.apache.lucene.store.crypto;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Sector buffers handed from the outputs to the encryption workers and back. At most capacity
 * free buffers are kept; more are allocated when none is free.
 */
class BufferPool {
    private final ArrayBlockingQueue<ByteBuffer> free;
    private final int bufferSize;

    BufferPool(int capacity, int bufferSize) {
        this.free = new ArrayBlockingQueue<>(Math.max(1, capacity));
        this.bufferSize = bufferSize;
    }

    ByteBuffer acquire() {
        ByteBuffer buffer = free.poll();
        return buffer != null ? buffer : ByteBuffer.allocate(bufferSize);
    }

    void release(ByteBuffer buffer) {
        buffer.clear();
        free.offer(buffer);
    }

    void clear() {
        free.clear();
    }
}
