/*
 * Supplies IOException instances, built from a message, to ExceptionSerialSupport's createInstance
 * hook.
 */
package com.alvitra.omf.java.defaults;

import java.io.IOException;

public class IOExceptionSerialSupport extends ExceptionSerialSupport {
	@Override
	protected Throwable createInstance(String message) {
		return new IOException(message);
	}
}
