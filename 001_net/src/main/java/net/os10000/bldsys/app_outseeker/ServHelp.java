package net.os10000.bldsys.app_outseeker;

import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_rgb.Rgb;

/**
 * The help page: the text of "help.html" from jar_prefix.
 */
public class ServHelp extends Serv
{
public
ServHelp(Logger logger, String jar_prefix)
	{
	super(logger, jar_prefix, "Help", "_TITLE_");
	}

@Override
public String
make_body(String title, String page)
	{
	return(Rgb.fetch(jar_prefix, "help.html", logger));
	}
}
