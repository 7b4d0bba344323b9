/*
 * Rebuilds a ClassNotFoundException from its message, reusing the exception handling of its
 * superclass.
 */
package com.alvitra.omf.java.defaults;

public class ClassNotFoundExceptionSerialSupport extends ExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new ClassNotFoundException(message);
	}
	
}
