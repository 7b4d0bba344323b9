/*
 * Stores a Date as its milliseconds since the epoch in one eight-byte long and rebuilds it with
 * the Date(long) constructor, so time zone plays no part. Stream errors become
 * JSerializerException with the write or read code.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DateSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		try {
			return new Date(input.readLong());
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}

	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			// A Date one second after the epoch is written as the long 1000.
			output.writeLong(((Date) object).getTime());
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
