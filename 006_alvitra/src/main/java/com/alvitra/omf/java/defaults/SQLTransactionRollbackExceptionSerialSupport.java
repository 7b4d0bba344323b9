/*
 * Rebuilds a deserialized exception from its message as a SQLTransactionRollbackException, under
 * the general SQLException support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLTransactionRollbackException;

public class SQLTransactionRollbackExceptionSerialSupport 
extends SQLExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLTransactionRollbackException(message);
	}
}
