/*
 * Starts the application. main loads properties, creates the shared logger and checks the JVM's
 * maximum heap against minimum_memory. If the heap is too small, it launches a new java process
 * with a larger -Xmx and exits. Otherwise outseeker starts a Derby network server, then builds the
 * web server, which maps request paths to servlets that share one database connection, and starts
 * it.
 */
package net.os10000.bldsys.app_outseeker;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.Arrays;

import net.os10000.bldsys.lib_apache_commons_logging.API;
import net.os10000.bldsys.lib_apache_commons_logging.Appender;
import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_properties.Properties;
import net.os10000.bldsys.mod_webserver.RedirectServlet;

import org.apache.derby.drda.NetworkServerControl;

public class Server
{
net.os10000.bldsys.mod_webserver.Server	server;
public static Class		cls;
public static Logger		my_logger;

static
	{
	// Runs when the class loads, before main, so logging is set up and the standard streams are
	// captured from the start.
	API.init(null);
	API.catch_std_streams();
	}

public
Server(Logger logger, String jar_prefix)
	{
	Connection	cs;

	// One connection is handed to every servlet that takes one.
	cs	= net.os10000.bldsys.DB.Connection.get_con();

	server	= new net.os10000.bldsys.mod_webserver.Server(logger, jar_prefix);

	server.addServlet("/operations/Search.html", new ServSearch(logger, jar_prefix));
	server.addServlet("/operations/Titlesearch.html", new ServTitlesearch(logger, jar_prefix));
	server.addServlet("/operations/Filesearch.html", new ServFilesearch(logger, jar_prefix, cs));

	ServRunFetcher s_r_f		= new ServRunFetcher(logger, jar_prefix);
	server.addServlet("/operations/RunFetcher.html", s_r_f);
	ServRunIndexer s_r_i		= new ServRunIndexer(logger, jar_prefix, cs);
	server.addServlet("/operations/RunIndexer.html", s_r_i);
	ServRunConverter s_r_c		= new ServRunConverter(logger, jar_prefix, cs);
	server.addServlet("/operations/RunConverter.html", s_r_c);
	// Receives the fetcher, converter and indexer servlets registered above, not new ones.
	server.addServlet("/operations/RunFetchConvIndex.html",
		new ServRunFetchConvIndex(logger, jar_prefix, s_r_f, s_r_c, s_r_i));
	server.addServlet("/operations/RunComparator.html", new ServRunComparator(logger, jar_prefix, cs));

	server.addServlet("/operations/Message.html", new ServMessage(logger, jar_prefix, cs));
	server.addServlet("/operations/Welcome.html", new ServWelcome(logger, jar_prefix));
	server.addServlet("/files", new ServFile(logger, jar_prefix));
	server.addServlet("/help", new ServHelp(logger, jar_prefix));
	server.addServlet("/helper", new ServHelper(logger, jar_prefix, cs));

	server.addServlet("/favicon.ico", new RedirectServlet("/jar/copyleft.gif"));
	server.addServlet("/", new RedirectServlet("/operations/Welcome.html"));
	}

public void
start()
	{
	server.start();
	}

public static void
outseeker()
	{
	int		port;
	String		host;

	cls	= Server.class;
	// Host and port come from properties, with defaults of localhost and 1527.
	port	= Integer.parseInt(Properties.get(cls, "port", "1527"));
	host	= Properties.get(cls, "host", "localhost");

	try
		{
		NetworkServerControl server	= new NetworkServerControl(InetAddress.getByName(host), port);
		server.start(null);
		// Waits five seconds after starting Derby before logging that it has started.
		my_logger.msleep(5000);
		my_logger.loglnts("started DERBY on host "+host+" port "+Integer.toString(port)+".");
		}
	catch (Exception e)
		{
		my_logger.log_stacktrace(e);
		}

	Server	s;

	// my_logger must already be set by main, since this method and the servlets use it.
	s	= new Server(my_logger, "net/os10000/bldsys/app_outseeker/data");
	s.start();

	my_logger.loglnts("done.");
	}

public static void
main(String[] args)
	{
	// Properties must be loaded before any Properties.get call below reads its values.
	Properties.load("app_outseeker.properties");

	cls	= net.os10000.bldsys.DB.Connection.class;
	Properties.get(cls, "database", "mail");
	
	cls	= net.os10000.bldsys.lib_logger.Logger.class;
	Integer.parseInt(Properties.get(cls, "maxlines", "100"));
	my_logger		= new Logger("app_outseeker");
	
	Appender.logger	= null;

	long	minmem	= Long.parseLong(Properties.get(cls, "minimum_memory", "800000000"));
	Runtime	r	= Runtime.getRuntime();
	// Relaunches only when the heap ceiling is below minimum_memory, which defaults to 800000000
	// bytes.
	if (r.maxMemory() < minmem)
		{
		// relaunch with -Xmx set to the required minimum
		String	cmdarray []	=
			{
			"java",
			"dummy",
			"-jar", "app_outseeker-bin.jar",
			};
			
		// The default of 800000000 gives 800 and so "-Xmx800m", which replaces the second array
		// element so that it comes before -jar.
		long mm		= minmem/1000000;
		String minmem_arg	= "-Xmx"+ mm +"m";
		cmdarray[1]	= minmem_arg;
		
		my_logger.loglnts("I do not have enough memory to use the Jakarta POI library ...");
		my_logger.loglnts("Attempting to re-start myself with more memory: "+Arrays.toString(cmdarray));
		
		int	rc	= 32;
		while (rc == 32)
			{
			try
				{
				// A failed launch is only logged, and the process still exits after the wait
				// below.
				r.exec(cmdarray);
				}
			catch(Exception e)
				{
				my_logger.log_stacktrace(e);
				}
			
			my_logger.loglnts("new instance started with more memory, exiting in 5 seconds ...");
			
			// Sleeps five seconds and then exits with status 0, leaving the new process running.
			my_logger.msleep(5000);
			
			System.exit(0);
			}
		}
	else
		{
		my_logger.loglnts("At least .75gb of memory is available.");
	
		outseeker();
		}
	}
}
