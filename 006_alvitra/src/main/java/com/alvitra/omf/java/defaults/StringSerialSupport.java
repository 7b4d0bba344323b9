/*
 * Writes and reads a String by handing both directions to the Utils string encoding, so a String's
 * wire format is whatever Utils defines.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class StringSerialSupport extends AbstractSerialSupport {

	public StringSerialSupport() {}

	/**
	 * Left empty because instantiate already reads the whole string, so nothing remains to fill
	 * in.
	 */
	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		return Utils.deserialize(input);
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {
		Utils.serialize((String)object, output);
	}

}
