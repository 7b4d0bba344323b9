/*
 * Sends queued byte frames and operations to an output stream on one daemon worker thread, in
 * queue order. Callers do not wait on the stream: send and execute only add a Frame under the
 * object lock and wake the worker. They refuse work once the writer is closed, past 4096 frames,
 * or past 1 MiB of pending bytes. The worker handles each frame outside the lock, then updates the
 * counters and notifies awaitIdle. cancel stops the worker and discards pending frames, and close
 * also closes the stream once.
 */
package com.evdero.sqlife.xterm;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Bounded FIFO writer with cancellation, flushing, and close-driven interruption.
 */
public final class TerminalWriter implements AutoCloseable {
	static final int MAX_QUEUED_BYTES = 1024 * 1024;
	static final int MAX_QUEUED_FRAMES = 4096;

	private final OutputStream output;
	private final Consumer<IOException> failure;
	private final ArrayDeque<Frame> queue = new ArrayDeque<>();
	private final Thread worker;
	/**
	 * Counts bytes queued or in flight; the worker subtracts a frame's size only after handling
	 * it.
	 */
	private int queuedBytes;
	/**
	 * True while the worker handles a frame outside the lock.
	 */
	private boolean writing;
	private boolean closed;
	/**
	 * Makes sure the stream is closed at most once across repeated close calls.
	 */
	private final AtomicBoolean streamClosed = new AtomicBoolean();

	public TerminalWriter(OutputStream output, Consumer<IOException> failure) {
		this.output = Objects.requireNonNull(output);
		this.failure = Objects.requireNonNull(failure);
		worker = new Thread(this::run, "ssh-console-writer");
		worker.setDaemon(true);
		worker.start();
	}

	/** Queues UTF-8 text. Returns false when already closed or the queue is full. */
	public boolean send(String text) {
		// Null text returns false instead of throwing.
		return text != null && send(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Queues bytes without splitting a caller's sequence or batch. */
	public synchronized boolean send(byte[] data) {
		Objects.requireNonNull(data);
		// The bound is written as a subtraction so it cannot overflow. Example: with 900 KiB
		// queued, a 200 KiB frame fails because 204800 > 1048576 - 921600 = 126976.
		if (closed || data.length > MAX_QUEUED_BYTES - queuedBytes
				|| queue.size() >= MAX_QUEUED_FRAMES) return false;
		// An empty array succeeds without queuing, but only after the limit checks pass.
		if (data.length == 0) return true;
		// The copy keeps the caller's later changes out of the queued frame.
		queue.addLast(new Frame(data.clone(), null));
		queuedBytes += data.length;
		notifyAll();
		return true;
	}

	/** Serializes a non-writing operation after earlier frames without writing this frame. */
	public synchronized boolean execute(Runnable operation) {
		Objects.requireNonNull(operation);
		if (closed || queue.size() >= MAX_QUEUED_FRAMES) return false;
		// An action frame has size 0, so it counts toward the frame limit but not the byte limit.
		queue.addLast(new Frame(null, operation));
		notifyAll();
		return true;
	}

	private void run() {
		try {
			while (true) {
				Frame frame;
				synchronized (this) {
					while (!closed && queue.isEmpty()) wait();
					if (closed) return;
					frame = queue.removeFirst();
					// Setting writing before releasing the lock keeps awaitIdle from seeing an
					// empty queue while a frame is in flight.
					writing = true;
				}
				try {
					if (frame.action != null) frame.action.run();
					else {
						output.write(frame.bytes);
						output.flush();
					}
				} finally {
					synchronized (this) {
						// Runs even when the write or action throws, so the counters stay
						// consistent.
						queuedBytes -= frame.size();
						writing = false;
						notifyAll();
					}
				}
			}
		} catch (InterruptedException interrupted) {
			// The interrupt from cancel ends the wait here, and the interrupt flag is restored.
			Thread.currentThread().interrupt();
		} catch (IOException exception) {
			boolean open;
			// The flag is read before close sets it, so an error that follows a cancel is not
			// reported.
			synchronized (this) { open = !closed; }
			close();
			if (open) failure.accept(exception);
		} catch (RuntimeException exception) {
			boolean open;
			synchronized (this) { open = !closed; }
			close();
			if (open) failure.accept(new IOException("SSH control request failed", exception));
		} finally {
			// Any exit clears writing and wakes awaitIdle waiters.
			synchronized (this) {
				writing = false;
				notifyAll();
			}
		}
	}

	/** Waits for queued and in-flight data to be flushed or for cancellation/failure. */
	public synchronized boolean awaitIdle(long timeoutMs) throws InterruptedException {
		long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
		while (writing || !queue.isEmpty()) {
			long remainingNanos = deadline - System.nanoTime();
			if (remainingNanos <= 0) return false;
			// Waits at least 1 ms, because wait(0) would block with no timeout.
			wait(Math.max(1, remainingNanos / 1_000_000L));
		}
		return true;
	}

	/** Stops work and clears queued data without closing the underlying stream. */
	void cancel() {
		synchronized (this) {
			if (closed) return;
			closed = true;
			// Only discarded frames are subtracted here; the worker subtracts an in-flight frame
			// itself.
			for (Frame discarded : queue) queuedBytes -= discarded.size();
			queue.clear();
			notifyAll();
		}
		// The interrupt is sent outside the lock and ends a worker blocked in wait.
		worker.interrupt();
	}

	@Override
	public void close() {
		cancel();
		if (streamClosed.compareAndSet(false, true)) {
			try { output.close(); } catch (IOException ignored) {}
		}
	}

	/** Waits until the worker may invoke neither the operation nor the write callback. */
	public boolean awaitStopped(long timeoutMs) throws InterruptedException {
		// A zero or negative timeout only checks liveness, because join(0) would wait without
		// limit.
		if (timeoutMs > 0) worker.join(timeoutMs);
		return !worker.isAlive();
	}

	private record Frame(byte[] bytes, Runnable action) {
		int size() { return bytes == null ? 0 : bytes.length; }
	}
}
