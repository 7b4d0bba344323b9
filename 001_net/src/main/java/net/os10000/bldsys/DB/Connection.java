package net.os10000.bldsys.DB;

import java.sql.DriverManager;

import net.os10000.bldsys.lib_properties.Properties;

/**
 * Connections to the program's Derby database through the Derby network server.
 */
public class Connection
{
/**
 * Opens a client connection with autocommit off, creating the database when it is missing.
 * Returns null, after printing the cause, when no connection can be had.
 */
public static java.sql.Connection
get_con()
	{
	String	host, port, database;

	host		= Properties.get(Connection.class, "host", "127.0.0.1");
	port		= Properties.get(Connection.class, "port", "1527");
	database	= Properties.get(Connection.class, "database", "mail");
	try	{
		java.sql.Connection	con;

		con	= DriverManager.getConnection("jdbc:derby://" + host + ":" + port + "/" + database + ";create=true");
		con.setAutoCommit(false);
		return(con);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		return(null);
		}
	}
}
