/*
 * Sends a Short as a 2-byte big-endian value through writeShort. instantiate reads it back with
 * readShort and boxes it into a Short, which leaves deserialize with nothing to do.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShortSerialSupport extends AbstractSerialSupport {

	@Override
	public void deserialize(Object obj, DataInputStream in, JSerializer factory)
			throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory)
			throws JSerializerException {
		try {
			return in.readShort();
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}

	@Override
	public void serialize(Object obj, DataOutputStream out, JSerializer factory)
			throws JSerializerException {
        try {
            // The cast requires a Short, and a null fails on unboxing before any byte is written.
            out.writeShort((Short)obj);
        } catch (IOException e) {
            throw new JSerializerException(3014, e);
        }
	}

}
