/*
 * Rebuilds a deserialized exception from its message as a
 * SQLIntegrityConstraintViolationException, under the non-transient SQL support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLIntegrityConstraintViolationException;

public class SQLIntegrityConstraintViolationExceptionSerialSupport 
extends SQLNonTransientExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLIntegrityConstraintViolationException(message);
	}
}
