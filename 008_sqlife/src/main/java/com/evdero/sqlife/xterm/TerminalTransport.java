/*
 * Bridges a blocking input and output stream pair to callbacks. A daemon reader thread, begun by
 * start, decodes incoming bytes as UTF-8 and hands the text to receive. Outgoing text, bytes and
 * ordered operations go through a TerminalWriter queue. Shutdown runs in a fixed order: cancel the
 * writer, interrupt the reader, then run disconnect, close the input, close the writer, and count
 * down the latch that awaitStopped waits on before joining both threads.
 */
package com.evdero.sqlife.xterm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Connects a blocking terminal channel to bounded, cancelable reader and writer workers.
 */
public final class TerminalTransport implements AutoCloseable {
	private final InputStream input;
	private final TerminalWriter writer;
	private final Consumer<String> receive;
	private final Consumer<IOException> failure;
	private final Runnable eof;
	private final Runnable disconnect;
	/**
	 * Set once by compareAndSet in close or closeAsync; checked before every callback and send.
	 */
	private final AtomicBoolean closed = new AtomicBoolean();
	/**
	 * Lets awaitStopped skip joining a reader that was never started.
	 */
	private final AtomicBoolean started = new AtomicBoolean();
	private final Thread reader;
	private final CountDownLatch cleanupFinished = new CountDownLatch(1);

	public TerminalTransport(InputStream input, OutputStream output, Consumer<String> receive,
			Runnable eof, Consumer<IOException> failure, Runnable disconnect) {
		this.input = Objects.requireNonNull(input);
		this.receive = Objects.requireNonNull(receive);
		this.eof = Objects.requireNonNull(eof);
		this.failure = Objects.requireNonNull(failure);
		this.disconnect = Objects.requireNonNull(disconnect);
		// A writer failure is reported only while the transport is open, and then shuts the whole
		// transport down.
		writer = new TerminalWriter(output, throwable -> {
			if (!closed.get()) failure.accept(throwable);
			close();
		});
		reader = new Thread(this::read, "ssh-console-reader");
		reader.setDaemon(true);
	}

	/** Starts the reader thread once, unless the transport is already closed. */
	public void start() {
		// Once started is set, later calls do nothing, even if this call found the transport
		// closed and did not start the thread.
		if (started.compareAndSet(false, true) && !closed.get()) reader.start();
	}

	private void read() {
		TerminalUtf8 decoder = new TerminalUtf8(text -> { if (!closed.get()) receive.accept(text); });
		try {
			byte[] buffer = new byte[4096];
			int count;
			while (!closed.get() && (count = input.read(buffer)) != -1) {
				if (count > 0) decoder.accept(buffer, 0, count);
			}
			// At a natural end of stream the decoder flushes any pending partial bytes, eof runs,
			// and the writer gets up to 250 ms to drain before the finally block closes
			// everything.
			if (!closed.get()) {
				decoder.finish();
				eof.run();
				writer.awaitIdle(250L);
			}
		} catch (IOException e) {
			if (!closed.get()) failure.accept(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			// Every exit path closes the transport, which also cancels the writer.
			close();
		}
	}

	public boolean send(String text) { return !closed.get() && writer.send(text); }

	public boolean send(byte[] bytes) { return !closed.get() && writer.send(bytes); }

	public boolean execute(Runnable operation) {
		return !closed.get() && writer.execute(operation);
	}

	public boolean awaitIdle(long timeoutMs) throws InterruptedException {
		return writer.awaitIdle(timeoutMs);
	}

	public boolean isClosed() { return closed.get(); }

	/**
	 * Stops callback delivery immediately, cancels the writer and runs the
	 * disconnect and stream cleanup on the calling thread.
	 */
	@Override
	public void close() {
		// Only the first closer proceeds; cleanup runs synchronously, so disconnect runs on the
		// caller's thread, which may be the reader itself.
		if (!closed.compareAndSet(false, true)) return;
		writer.cancel();
		reader.interrupt();
		cleanup();
	}

	/**
	 * Cancels front-end work atomically without blocking and runs the cleanup
	 * on a virtual thread. Unlike {@link #close()}, this method does not wait
	 * for the disconnection to finish.
	 */
	public void closeAsync() {
		closeAsync(runnable -> Thread.ofVirtual().name("ssh-console-close").start(runnable));
	}

	public void closeAsync(Consumer<Runnable> closer) {
		Objects.requireNonNull(closer);
		if (!closed.compareAndSet(false, true)) return;
		writer.cancel();
		reader.interrupt();
		try {
			// If the supplied closer throws a RuntimeException, a daemon platform thread runs
			// cleanup instead, so cleanup still runs once the flag is set.
			closer.accept(this::cleanup);
		} catch (RuntimeException rejected) {
			Thread cleanup = new Thread(this::cleanup, "ssh-console-close");
			cleanup.setDaemon(true);
			cleanup.start();
		}
	}

	private void cleanup() {
		try {
			// Nested finally blocks close the input and the writer and release the latch, even if
			// disconnect throws.
			disconnect.run();
		} finally {
			try {
				try { input.close(); }
				catch (IOException ignored) {}
				finally { writer.close(); }
			} finally {
				cleanupFinished.countDown();
			}
		}
	}

	/** Waits for protocol disconnection, reader termination, and writer termination. */
	public boolean awaitStopped(long timeoutMs) throws InterruptedException {
		// Negative timeouts count as zero, and one deadline is shared by all three waits. Example:
		// with 1000 ms, if cleanup takes 300 ms, the reader join gets about 700 ms and the writer
		// gets whatever is left.
		long deadline = System.nanoTime() + Math.max(0, timeoutMs) * 1_000_000L;
		if (!cleanupFinished.await(Math.max(0, timeoutMs), TimeUnit.MILLISECONDS)) return false;
		long remaining = (deadline - System.nanoTime()) / 1_000_000L;
		if (started.get() && remaining > 0) reader.join(remaining);
		return !reader.isAlive() && writer.awaitStopped(
				Math.max(0, (deadline - System.nanoTime()) / 1_000_000L));
	}
}
