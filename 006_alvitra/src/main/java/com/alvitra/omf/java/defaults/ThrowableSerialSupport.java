/*
 * Writes a Throwable as its message, then its stack trace array, then its cause, with the last two
 * written as nested values through the serializer. It rebuilds the Throwable by reading them in
 * the same order. Subclasses override createInstance to choose the concrete type while keeping
 * this format.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ThrowableSerialSupport extends AbstractSerialSupport {

	public ThrowableSerialSupport() {}

	/**
	 * Override for children classes.
	 */
	protected Throwable createInstance(String msg) {
		return new Throwable(msg);
	}
	
	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		Throwable err = createInstance(Utils.deserialize(input));

		StackTraceElement[] trace = (StackTraceElement[]) deserialize(serializer, input);
		err.setStackTrace(trace);

		// getCause is null for a Throwable without a cause, so initCause is only called for a
		// non-null result.
		Throwable cause = (Throwable) deserialize(serializer, input);
		if (cause != null) {
			// createInstance passes only a message, so the cause is still uninitialized and
			// initCause may be called once here.
			err.initCause(cause);
		}
		
		return err;
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {
		Throwable err = (Throwable) object;
		
		Utils.serialize(err.getMessage(), output);
		
		serialize(serializer, err.getStackTrace(), output);
		
		serialize(serializer, err.getCause(), output);
	}

}
