/*
 * Rebuilds a deserialized exception from its message as a RuntimeException.
 */
package com.alvitra.omf.java.defaults;

public class RuntimeExceptionSerialSupport extends ExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new RuntimeException(message);
	}
}
