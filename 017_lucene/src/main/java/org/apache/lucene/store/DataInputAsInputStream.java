/*
 * Exposes a Lucene DataInput as an InputStream limited to a fixed byte count; each read lowers
 * that count and returns -1 once it reaches zero.
 */
package org.apache.lucene.store;

import java.io.IOException;
import java.io.InputStream;

public class DataInputAsInputStream extends InputStream {
	protected DataInput dataInput;
	protected int available;

	public DataInputAsInputStream(DataInput dataInput, int available) {
		this.dataInput = dataInput;
		this.available = available;
	}

	@Override
	public int available() throws IOException {
		return available;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (available == 0) {
			return -1;
		}
		// Caps the request at what remains: with 5 bytes left and len 10, this reads and returns
		// 5.
		len = Math.min(available, len);
		dataInput.readBytes(buf, off, len);
		available -= len;
		return len;
	}

	@Override
	public int read() throws IOException {
		if (available == 0) {
			return -1;
		}
		available -= 1;
		// InputStream.read() must return an unsigned value in 0..255
		return dataInput.readByte() & 0xFF;
	}

}
