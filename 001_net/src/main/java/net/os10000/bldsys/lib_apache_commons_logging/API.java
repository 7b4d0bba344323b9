package net.os10000.bldsys.lib_apache_commons_logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.os10000.bldsys.lib_logger.Logger;

/**
 * Sends what the libraries log, and what is printed to System.out and System.err, through one
 * log4j Appender.
 */
public class API
{
public static void
init(Logger l)
	{
	Appender.logger	= l;
	org.apache.log4j.Logger	root	= org.apache.log4j.Logger.getRootLogger();
	root.removeAllAppenders();
	root.addAppender(new Appender());
	root.setLevel(org.apache.log4j.Level.INFO);
	}

// each line printed to System.out or System.err becomes a log4j message
public static void
catch_std_streams()
	{
	System.setOut(catcher(false));
	System.setErr(catcher(true));
	}

static PrintStream
catcher(final boolean error)
	{
	final org.apache.log4j.Logger	l	= org.apache.log4j.Logger.getLogger(error ? "stderr" : "stdout");

	return(new PrintStream(new ByteArrayOutputStream()
		{
		@Override
		public synchronized void
		flush()
			{
			String	s	= toString();
			int	i;

			while ((i = s.indexOf('\n')) >= 0)
				{
				if (error)
					l.error(s.substring(0, i));
				else
					l.info(s.substring(0, i));
				s	= s.substring(i + 1);
				}
			reset();
			write(s.getBytes(), 0, s.getBytes().length);
			}
		}, true));
	}
}
