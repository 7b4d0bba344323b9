/*
 * Decodes a byte stream as UTF-8 in pieces and passes each decoded run of characters to a sink as
 * a String, turning malformed input into replacement characters. Bytes are staged in a 4096-byte
 * buffer, so a sequence split across calls waits for its remaining bytes. finish must come last;
 * after it, accept throws.
 */
package com.evdero.sqlife.xterm;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.function.Consumer;

final class TerminalUtf8 {
	private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	private final ByteBuffer bytes = ByteBuffer.allocate(4096);
	private final CharBuffer chars = CharBuffer.allocate(4096);
	private final Consumer<String> sink;
	private boolean finished;

	TerminalUtf8(Consumer<String> sink) { this.sink = Objects.requireNonNull(sink); }

	void accept(byte[] data, int offset, int length) {
		Objects.checkFromIndexSize(offset, length, data.length);
		if (finished) throw new IllegalStateException("Input has ended");
		while (length > 0) {
			// Large inputs are decoded in chunks no bigger than the free space. After each decode
			// only an incomplete tail stays buffered.
			int copied = Math.min(length, bytes.remaining());
			bytes.put(data, offset, copied);
			offset += copied;
			length -= copied;
			decode(false);
		}
	}

	private void decode(boolean endOfInput) {
		bytes.flip();
		CoderResult result;
		do {
			result = decoder.decode(bytes, chars, endOfInput);
			emit();
		} while (result.isOverflow());
		// Compacting keeps an undecoded partial sequence at the front for the next call.
		bytes.compact();
	}

	private void emit() {
		chars.flip();
		if (chars.hasRemaining()) sink.accept(chars.toString());
		chars.clear();
	}

	void finish() {
		if (finished) return;
		finished = true;
		decode(true);
		CoderResult result;
		do {
			result = decoder.flush(chars);
			emit();
		} while (result.isOverflow());
	}
}
