/*
 * Writes a Double as the eight bytes of its IEEE 754 bits with writeDouble and reads it back with
 * readDouble, so values including NaN and infinities round-trip. Stream errors become
 * JSerializerException with the write or read code.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DoubleSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		try {
			return input.readDouble();
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}
	
	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			output.writeDouble((Double) object);
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
