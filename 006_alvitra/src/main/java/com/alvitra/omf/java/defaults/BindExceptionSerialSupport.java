/*
 * Rebuilds a BindException from its message, inheriting the socket exception handling of its
 * superclass.
 */
package com.alvitra.omf.java.defaults;

import java.net.BindException;

public class BindExceptionSerialSupport extends SocketExceptionSerialSupport {
	@Override
	protected Throwable createInstance(String message) {
		return new BindException(message);
	}
}
