/*
 * Transfers an OutputStreamProxy as its id alone. serialize writes the id as an 8-byte long.
 * instantiate builds a new proxy and sets that id on it, so deserialize has nothing left to do. No
 * other proxy state goes into the stream.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.sef.dropbox.OutputStreamProxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OutputStreamProxySerialSupport extends AbstractSerialSupport {

	@Override
	public void deserialize(Object object, DataInputStream in, JSerializer factory) {

	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory) throws JSerializerException {

		OutputStreamProxy proxy = new OutputStreamProxy();

		try {
			// A truncated stream makes readLong throw, and that surfaces as a JSerializerException
			// with code 3015.
			proxy.setId(in.readLong());
		}
		catch (IOException e) {
			throw new JSerializerException(3015, e);
		}

		return proxy;
	}

	@Override
	public void serialize(Object obj, DataOutputStream out, JSerializer factory) throws JSerializerException {

		OutputStreamProxy proxy = (OutputStreamProxy) obj;

		try {
			out.writeLong(proxy.getId());
		}
		catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}
}
