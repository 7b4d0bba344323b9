/*
 * Reads a TimeUnit as an int index into TimeUnit.values() and leaves writing to the parent class.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TimeUnitSerialSupport extends EnumSerialSupport {
	
	public TimeUnitSerialSupport() {}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		try {
			// The index follows declaration order, so 3 gives SECONDS. An out-of-range int throws
			// ArrayIndexOutOfBoundsException.
			return TimeUnit.values()[input.readInt()];
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
	}

}
