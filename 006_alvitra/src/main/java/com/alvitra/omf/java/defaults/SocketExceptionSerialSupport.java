/*
 * Rebuilds a deserialized exception from its message as a SocketException, under the IOException
 * support.
 */
package com.alvitra.omf.java.defaults;

import java.net.SocketException;

public class SocketExceptionSerialSupport 
extends IOExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SocketException(message);
	}
}
