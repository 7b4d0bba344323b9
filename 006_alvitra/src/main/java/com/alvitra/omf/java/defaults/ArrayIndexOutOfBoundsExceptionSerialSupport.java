/*
 * Rebuilds an ArrayIndexOutOfBoundsException from its message, reusing the runtime exception
 * handling of its superclass.
 */
package com.alvitra.omf.java.defaults;

public class ArrayIndexOutOfBoundsExceptionSerialSupport extends RuntimeExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new ArrayIndexOutOfBoundsException(message);
	}
	
}
