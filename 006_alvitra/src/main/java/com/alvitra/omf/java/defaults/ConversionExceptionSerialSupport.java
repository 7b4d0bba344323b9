/*
 * Writes a ConversionException as its message, then its stack trace and cause through the
 * inherited helpers, while createInstance supplies a new instance built from the message.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;
import com.alvitra.omf.xml.xstream.converters.ConversionException;

import java.io.DataOutputStream;

public class ConversionExceptionSerialSupport extends ThrowableSerialSupport {

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		// Any reader of this output has to consume the message, stack trace and cause in this same
		// order.
		ConversionException e = (ConversionException) object;
		Utils.serialize(e.getMessage(), output);
		serialize(serializer, e.getStackTrace(), output);
		serialize(serializer, e.getCause(), output);
	}
	
	@Override
	protected Throwable createInstance(String message) {
		return new ConversionException(message);
	}
	
}
