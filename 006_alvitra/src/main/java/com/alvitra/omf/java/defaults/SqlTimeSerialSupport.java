/*
 * Writes a java.sql.Time as one long of milliseconds since the epoch and rebuilds it from that
 * long, so instantiate must read exactly the one value that serialize writes.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Time;

public class SqlTimeSerialSupport extends AbstractSerialSupport {

	public SqlTimeSerialSupport() {}

	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		try {
			// Reads the eight bytes that serialize wrote. A stream that ends early raises
			// IOException, which is rethrown as JSerializerException 3015.
			return new Time(input.readLong());
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {
		try {
			// For example, a Time one and a half seconds past the epoch is written as 1500.
			output.writeLong(((Time) object).getTime());
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}

}
