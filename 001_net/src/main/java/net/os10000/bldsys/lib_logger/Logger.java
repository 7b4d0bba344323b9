package net.os10000.bldsys.lib_logger;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time-stamped log lines to the console. Writes to the process's own standard output, which
 * stays the console even after lib_apache_commons_logging.API.catch_std_streams.
 */
public class Logger
{
static PrintStream	out	= new PrintStream(new FileOutputStream(FileDescriptor.out), true);
String			name;
// true while a log_samets line waits for its end
static boolean		open	= false;

public
Logger(String name)
	{
	this.name	= name;
	}

String
ts()
	{
	return(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + name + ": ");
	}

// one line with a time stamp
public void
loglnts(String s)
	{
	synchronized (out)
		{
		out.println((open ? "\n" : "") + ts() + s);
		open	= false;
		}
	}

// progress text with a time stamp, rewriting the current line; the caller adds any newline
public void
log_samets(String s)
	{
	synchronized (out)
		{
		out.print("\r" + ts() + s);
		out.flush();
		open	= !s.endsWith("\n");
		}
	}

public static String
make_stacktrace(Throwable e)
	{
	StringWriter	sw;

	sw	= new StringWriter();
	e.printStackTrace(new PrintWriter(sw));
	return(sw.toString());
	}

public void
log_stacktrace(Throwable e)
	{
	loglnts(make_stacktrace(e));
	}

// logs the exception, with its stack trace when trace is true
public void
process_exception(Throwable e, boolean trace)
	{
	if (trace)
		log_stacktrace(e);
	else
		loglnts(e.toString());
	}

public void
msleep(long ms)
	{
	try	{
		Thread.sleep(ms);
		}
	catch (InterruptedException e)
		{
		Thread.currentThread().interrupt();
		}
	}

// halts the calling thread for good
public void
loop_indefinitely()
	{
	while (!Thread.currentThread().isInterrupted())
		msleep(60000);
	}
}
