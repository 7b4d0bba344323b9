package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * Default serializer for {@link java.sql.Timestamp} objects.
 */
public class SqlTimestampSerialSupport extends AbstractSerialSupport {

	/**
	 * Default constructor.
	 */
	public SqlTimestampSerialSupport() {}

	/**
	 * Empty, because instantiate already consumes the whole value.
	 */
	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		try {
			// Reads the one long that serialize writes. The stream carries nothing else for a
			// Timestamp.
			return new Timestamp(input.readLong());
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {
		try {
			// getTime gives milliseconds since the epoch, for example 1500 for 1.5 seconds past
			// it. That long is the entire encoding.
			output.writeLong(((Timestamp) object).getTime());
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}

}
