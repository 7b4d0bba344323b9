/*
 * Rebuilds a deserialized exception from its message as a SQLInvalidAuthorizationSpecException,
 * under the non-transient SQL support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLInvalidAuthorizationSpecException;

public class SQLInvalidAuthorizationSpecExceptionSerialSupport 
extends SQLNonTransientExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLInvalidAuthorizationSpecException(message);
	}
}
