/*
 * Writes a Boolean as the single byte that DataOutputStream produces for it and reads it back with
 * readBoolean, wrapping stream failures in JSerializerException with the write or read code.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BooleanSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		try {
			return input.readBoolean();
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}

	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			// writeBoolean emits 1 or 0, and readBoolean treats any nonzero byte as true.
			output.writeBoolean((Boolean) object);
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
