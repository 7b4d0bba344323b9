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
			// Reads the long and the int that serialize writes.
			Timestamp timestamp = new Timestamp(input.readLong());
			timestamp.setNanos(input.readInt());
			return timestamp;
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {
		try {
			// getTime gives milliseconds since the epoch, for example 1500 for 1.5 seconds past
			// it; getNanos gives the fraction of the second to the nanosecond.
			output.writeLong(((Timestamp) object).getTime());
			output.writeInt(((Timestamp) object).getNanos());
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}

}
