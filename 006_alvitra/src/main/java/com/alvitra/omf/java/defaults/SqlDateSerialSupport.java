/*
 * Sends a java.sql.Date as its millisecond time from getTime, written as an 8-byte long, and
 * rebuilds it with the Date(long) constructor. instantiate produces the finished object, so
 * deserialize has nothing left to read.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Date;

public class SqlDateSerialSupport extends AbstractSerialSupport {

	@Override
	public void serialize (Object obj, DataOutputStream out, JSerializer factory) 
	throws JSerializerException {
		try {
			out.writeLong(((Date)obj).getTime());
		} catch (IOException e) {
			// Write failures wrap with code 3014 and read failures with 3015.
			throw new JSerializerException(3014, e);
		}
	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory) 
	throws JSerializerException {
		try {
			return new Date(in.readLong());
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}

	@Override
	public void deserialize(Object obj, DataInputStream in, JSerializer factory) 
	throws JSerializerException {
	}
}
