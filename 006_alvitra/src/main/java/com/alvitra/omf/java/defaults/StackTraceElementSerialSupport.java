/*
 * Writes a StackTraceElement as its class name, method name and file name through the Utils string
 * encoding, then its line number as an int. It reads the four values back in the same order to
 * construct a new element.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StackTraceElementSerialSupport extends AbstractSerialSupport {
	
	public StackTraceElementSerialSupport() {}

	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		try {
			String sClass = Utils.deserialize(input);
			String sMethod = Utils.deserialize(input);
			String sFile = Utils.deserialize(input);
			// The line number is read after the three strings because serialize writes it last.
			// Changing either order misaligns every value that follows.
			int nLine = input.readInt();
			
			return new StackTraceElement(sClass, sMethod, sFile, nLine);
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {
		StackTraceElement elem = (StackTraceElement)object;
		
		Utils.serialize(elem.getClassName(), output);
		Utils.serialize(elem.getMethodName(), output);
		Utils.serialize(elem.getFileName(), output);
		try {
			// A negative line number, which the JDK uses when the line is unknown, is written
			// unchanged and comes back as it was.
			output.writeInt(elem.getLineNumber());
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}
}
