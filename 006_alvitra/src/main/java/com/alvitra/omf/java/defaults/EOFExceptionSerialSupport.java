/*
 * Rebuilds an EOFException from its message, inheriting the I/O exception handling of its
 * superclass.
 */
package com.alvitra.omf.java.defaults;

import java.io.EOFException;

public class EOFExceptionSerialSupport extends IOExceptionSerialSupport {
	@Override
	protected Throwable createInstance(String message) {
		return new EOFException(message);
	}
}
