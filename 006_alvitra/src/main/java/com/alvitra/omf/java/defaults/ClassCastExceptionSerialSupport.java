/*
 * Rebuilds a ClassCastException from its message, reusing the runtime exception handling of its
 * superclass.
 */
package com.alvitra.omf.java.defaults;

public class ClassCastExceptionSerialSupport extends RuntimeExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new ClassCastException(message);
	}
	

}
