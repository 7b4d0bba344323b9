/*
 * Stores a Byte as one raw byte and reads it back with readByte, which returns the signed value,
 * so -1 written as 0xFF comes back as -1. Stream errors become JSerializerException with the write
 * or read code.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		try {
			return input.readByte();
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}

	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			output.writeByte((Byte) object);
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
