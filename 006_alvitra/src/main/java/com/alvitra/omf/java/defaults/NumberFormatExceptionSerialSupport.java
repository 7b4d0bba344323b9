/*
 * Rebuilds a deserialized exception from its message as a NumberFormatException, under the
 * IllegalArgumentException support.
 */
package com.alvitra.omf.java.defaults;

public class NumberFormatExceptionSerialSupport 
extends IllegalArgumentExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new NumberFormatException(message);
	}
}
