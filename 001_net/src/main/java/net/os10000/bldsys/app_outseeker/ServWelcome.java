/*
 * Serves the Welcome page; make_body is overridden to always return an empty body.
 */
package net.os10000.bldsys.app_outseeker;

import net.os10000.bldsys.lib_logger.Logger;

public class ServWelcome extends Serv
{
public ServWelcome(Logger logger, String jar_prefix)
	{
	super(logger, jar_prefix, "Welcome", "_TITLE_");
	}

@Override
public String
make_body(String title, String page)
	{
	return("");
	}
}
