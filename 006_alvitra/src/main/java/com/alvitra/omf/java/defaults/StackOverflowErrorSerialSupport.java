/*
 * Rebuilds a serialized Throwable as a StackOverflowError, reusing the parent's message, stack
 * trace and cause handling.
 */
package com.alvitra.omf.java.defaults;

public class StackOverflowErrorSerialSupport extends ThrowableSerialSupport {

	public StackOverflowErrorSerialSupport() {}

	@Override
	protected Throwable createInstance(String msg) {
		return new StackOverflowError(msg);
	}

}
