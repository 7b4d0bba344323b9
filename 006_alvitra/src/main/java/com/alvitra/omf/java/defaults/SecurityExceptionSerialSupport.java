/*
 * Rebuilds a deserialized exception from its message as a SecurityException.
 */
package com.alvitra.omf.java.defaults;

public class SecurityExceptionSerialSupport extends RuntimeExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SecurityException(message);
	}
}
