/*
 * Rebuilds a ConnectException from its message, inheriting the socket exception handling of its
 * superclass.
 */
package com.alvitra.omf.java.defaults;

import java.net.ConnectException;

public class ConnectExceptionSerialSupport extends SocketExceptionSerialSupport {
	@Override
	protected Throwable createInstance(String message) {
		return new ConnectException(message);
	}
}
