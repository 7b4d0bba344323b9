/*
 * Rebuilds a deserialized exception from its message as a NullPointerException.
 */
package com.alvitra.omf.java.defaults;

public class NullPointerExceptionSerialSupport extends RuntimeExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new NullPointerException(message);
	}
}
