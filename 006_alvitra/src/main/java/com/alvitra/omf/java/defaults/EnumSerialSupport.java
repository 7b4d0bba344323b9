/*
 * Writes an enum constant as its ordinal, a single int giving its position in the declaration; for
 * an enum declared A, B, C, the constant C is written as 2.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EnumSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		return null;
	}
	
	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			Enum<?> e = (Enum<?>) object;
			// The ordinal follows declaration order, so reordering or inserting constants changes
			// what a stored number means.
			output.writeInt(e.ordinal());
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
