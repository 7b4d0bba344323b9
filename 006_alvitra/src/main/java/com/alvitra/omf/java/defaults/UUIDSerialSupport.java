/*
 * Writes a UUID as two longs, most significant bits first, and rebuilds it from the same two longs
 * in the same order.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class UUIDSerialSupport extends AbstractSerialSupport {

	public UUIDSerialSupport() {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {

		try {
			UUID uuid = (UUID)object;
			
			// These two longs make sixteen bytes in all. Swapping their order here or in
			// instantiate yields a different UUID.
			output.writeLong(uuid.getMostSignificantBits());
			output.writeLong(uuid.getLeastSignificantBits());
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		try {
			// The two reads go into locals first so their order is plain and matches serialize.
			long mostSignificantBits = input.readLong();
			long leastSignificantBits = input.readLong();
			return new UUID(mostSignificantBits, leastSignificantBits);
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
	}

	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer)
			throws JSerializerException {
	}

}
