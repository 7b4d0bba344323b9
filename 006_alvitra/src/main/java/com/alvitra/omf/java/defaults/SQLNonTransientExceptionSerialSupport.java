/*
 * Rebuilds a deserialized exception from its message as a SQLNonTransientException; several SQL
 * subtype supports extend it.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLNonTransientException;

public class SQLNonTransientExceptionSerialSupport 
extends SQLExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLNonTransientException(message);
	}
}
