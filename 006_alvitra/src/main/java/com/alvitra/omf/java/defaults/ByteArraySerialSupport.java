/*
 * Writes a byte array as an int length followed by its raw bytes, and reads it back by taking the
 * length and pulling that many bytes through a chunked reader, which matches the one in Utils for
 * string payloads.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArraySerialSupport extends AbstractSerialSupport {

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			byte[] bytes = (byte[]) object;
			output.writeInt(bytes.length);
			output.write(bytes, 0, bytes.length);
			
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}

	}
	
	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		try {
			// The length is read first and passed straight on, so a zero length gives an empty
			// array and consumes no more bytes.
			return readChunked(input, input.readInt());
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}

	private static byte[] readChunked(DataInputStream input, int length) throws IOException {
		final int chunkSize = 8192;
		// Payloads up to 8192 bytes are read in one go; larger ones are copied through a fixed
		// buffer so memory follows the bytes that arrive, and a short stream fails in readFully. A
		// length of 10000 reads 8192, then 1808.
		if (length <= chunkSize) {
			byte[] bytes = new byte[length];
			input.readFully(bytes, 0, length);
			return bytes;
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int count = Math.min(remaining, chunkSize);
			input.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

}
