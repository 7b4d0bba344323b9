package com.evdero.web.base;

/**
 * The SQL dialect of a database connection. An SSH connection has none.
 */
public interface JdbcAdapter {
}
