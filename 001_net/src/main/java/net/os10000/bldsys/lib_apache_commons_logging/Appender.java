package net.os10000.bldsys.lib_apache_commons_logging;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import net.os10000.bldsys.lib_logger.Logger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender for the libraries' logging (commons-logging goes to log4j): each message goes
 * to logger, or to the console's error stream while logger is null.
 */
public class Appender extends AppenderSkeleton
{
public static Logger	logger	= null;
static PrintStream	err	= new PrintStream(new FileOutputStream(FileDescriptor.err), true);

@Override
protected void
append(LoggingEvent event)
	{
	String	s	= event.getRenderedMessage();

	if (logger != null)
		logger.loglnts(s);
	else
		err.println(s);
	}

@Override
public void
close()
	{
	}

@Override
public boolean
requiresLayout()
	{
	return(false);
	}
}
