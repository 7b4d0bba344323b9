/*
 * Supplies IllegalArgumentException instances, built from a message, to
 * RuntimeExceptionSerialSupport's createInstance hook.
 */
package com.alvitra.omf.java.defaults;

public class IllegalArgumentExceptionSerialSupport extends RuntimeExceptionSerialSupport {
	@Override
	protected Throwable createInstance(String message) {
		return new IllegalArgumentException(message);
	}
}
