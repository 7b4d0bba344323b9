/*
 * Rebuilds a deserialized throwable from its message as an OutOfMemoryError.
 */
package com.alvitra.omf.java.defaults;

public class OutOfMemoryErrorSerialSupport extends ThrowableSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new OutOfMemoryError(message);
	}
}
