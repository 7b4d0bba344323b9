/*
 * Rebuilds a deserialized exception from its message as a SQLTransientException, under the general
 * SQLException support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLTransientException;

public class SQLTransientExceptionSerialSupport 
extends SQLExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLTransientException(message);
	}
}
