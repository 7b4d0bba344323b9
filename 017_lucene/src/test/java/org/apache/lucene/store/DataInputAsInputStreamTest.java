/*
 * Checks that DataInputAsInputStream returns unsigned bytes, stops bulk reads at its byte limit
 * and leaves later input bytes unread.
 */
package org.apache.lucene.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataInputAsInputStreamTest {

	@Test
	public void readsOnlyTheAllowedBytes() throws Exception {
		ByteArrayDataInput in = new ByteArrayDataInput(new byte[] {(byte) 200, 1, 2, 3, 4, 5});
		DataInputAsInputStream stream = new DataInputAsInputStream(in, 4);
		// The byte (byte) 200 comes back as 200, not as -56.
		assertEquals(200, stream.read());
		byte[] buf = new byte[10];
		assertEquals(3, stream.read(buf, 0, 10));
		assertArrayEquals(new byte[] {1, 2, 3}, java.util.Arrays.copyOf(buf, 3));
		assertEquals(-1, stream.read());
		assertEquals(4, in.getPosition());
	}
}
