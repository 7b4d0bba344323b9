/*
 * Rebuilds a plain Error from its message, with the remaining handling inherited from its
 * superclass.
 */
package com.alvitra.omf.java.defaults;

public class ErrorSerialSupport extends ThrowableSerialSupport {
	
	@Override
	protected Throwable createInstance(String message) {
		return new Error(message);
	}
	
}
