package net.os10000.bldsys.mod_webserver;

import javax.servlet.http.HttpServlet;

import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_properties.Properties;

import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

/**
 * The web server, over Jetty: the servlets added by path, and the resources under the class path
 * folder jar_prefix served as /jar/*. Host and port are settings.
 */
public class Server
{
Logger			logger;
String			host;
int			port;
org.eclipse.jetty.server.Server	jetty;
ServletContextHandler	context;

public
Server(Logger logger, String jar_prefix)
	{
	this.logger	= logger;
	host		= Properties.get(Server.class, "host", "127.0.0.1");
	port		= Integer.parseInt(Properties.get(Server.class, "port", "8080"));

	jetty		= new org.eclipse.jetty.server.Server(new java.net.InetSocketAddress(host, port));
	context		= new ServletContextHandler();
	context.setContextPath("/");
	try	{
		context.setBaseResource(Resource.newClassPathResource("/" + jar_prefix));
		}
	catch (Exception e)
		{
		logger.log_stacktrace(e);
		}
	ServletHolder	jar	= new ServletHolder("jar", DefaultServlet.class);
	jar.setInitParameter("pathInfoOnly", "true");
	jar.setInitParameter("dirAllowed", "false");
	context.addServlet(jar, "/jar/*");
	jetty.setHandler(context);
	}

/**
 * Serves servlet at path, and at everything below path; "/" catches what nothing else serves.
 */
public void
addServlet(String path, HttpServlet servlet)
	{
	ServletHolder	holder	= new ServletHolder(servlet);

	context.addServlet(holder, path);
	if (path.compareTo("/") != 0)
		context.addServlet(holder, path + "/*");
	}

public void
start()
	{
	try	{
		jetty.start();
		logger.loglnts("web server listens on http://" + host + ":" + port + "/");
		}
	catch (Exception e)
		{
		logger.log_stacktrace(e);
		}
	}

// replaces every occurrence of from in s with to
public static String
replace(String s, String from, String to)
	{
	return(s.replace(from, to));
	}
}
