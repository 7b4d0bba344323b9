package net.os10000.bldsys.app_outseeker;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_properties.Properties;
import net.os10000.bldsys.lib_rgb.Rgb;

/**
 * Base of the program's pages: the page template "page.html" from jar_prefix, with _HEADER_,
 * _TITLE_, _BODY_, _STATUS_ and _FOOTER_ filled in, and the settings every page shares.
 */
public class Serv extends HttpServlet
{
// the mail repository: attachments as NNNNNN.bin, the Lucene index and the comparator's store
public static String	repo_dir		= Properties.get(Serv.class, "repo_dir", "repository");
public static String	index_dir		= repo_dir + File.separator + "index";
public static String	dict_dir		= repo_dir + File.separator + "dict";
// the database schema that holds the tables
public static String	schema			= Properties.get(Serv.class, "schema", "APP");
// the index field that holds the whole message
public static String	lucene_default_field	= "all";
// set by ServHelper when the mail export has handed on its last message
public static volatile boolean	export_derby_completed	= false;

public Logger		logger;
public String		jar_prefix;
public String		name;
public String		title;
public String		page;

public
Serv(Logger logger, String jar_prefix, String name, String title)
	{
	this.logger	= logger;
	this.jar_prefix	= jar_prefix;
	this.name	= name;
	this.title	= title;
	page		= Rgb.fetch(jar_prefix, "page.html", logger);
	}

public static String
URL_Encode(Logger logger, String s)
	{
	try	{
		return(URLEncoder.encode(s, "UTF-8"));
		}
	catch (Exception e)
		{
		logger.loglnts("cannot URL-encode '" + s + "'.");
		return("");
		}
	}

// links to every page and the search form, filled with words
public String
make_header(String title, String words)
	{
	String	w	= words == null ? "" : ServSearch.html_escape(words);

	return("<p><a href=\"/operations/Welcome.html\">Welcome</a>"
		+ " | <a href=\"/operations/RunFetcher.html\">Fetch</a>"
		+ " | <a href=\"/operations/RunConverter.html\">Convert</a>"
		+ " | <a href=\"/operations/RunIndexer.html\">Index</a>"
		+ " | <a href=\"/operations/RunFetchConvIndex.html\">Fetch, convert and index</a>"
		+ " | <a href=\"/operations/RunComparator.html\">Compare</a>"
		+ " | <a href=\"/help\">Help</a></p>\n"
		+ "<form action=\"/operations/Search.html\" method=\"get\">"
		+ "<input type=\"text\" name=\"words\" size=\"60\" value=\"" + w + "\">"
		+ " <input type=\"submit\" value=\"Search\">"
		+ " <input type=\"submit\" value=\"Titlesearch\" formaction=\"/operations/Titlesearch.html\">"
		+ " <input type=\"submit\" value=\"Filesearch\" formaction=\"/operations/Filesearch.html\">"
		+ "</form>\n");
	}

public String
make_footer()
	{
	return("<p><img src=\"/jar/copyleft.gif\" alt=\"\"> " + name + "</p>\n");
	}

/**
 * Creates the tables and views of "schema.sql" that the database does not hold yet.
 */
public void
make_table(Connection cs)
	{
	String	sql	= Rgb.fetch(jar_prefix, "schema.sql", logger);

	try	{
		Statement	stmt	= cs.createStatement();
		for (String s : sql.split(";"))
			if (s.trim().length() > 0)
				try	{
					stmt.executeUpdate(s);
					}
				catch (SQLException e)
					{
					// X0Y32: the table or view is there already
					if (!"X0Y32".equals(e.getSQLState()))
						logger.log_stacktrace(e);
					}
		stmt.close();
		cs.commit();
		}
	catch (Exception e)
		{
		logger.log_stacktrace(e);
		}
	}

public String
make_body(String title, String page)
	{
	return("");
	}

public byte []
make_page(HttpServletRequest req)
	throws ServletException, IOException
	{
	String	out_page;

	out_page	= page;
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_HEADER_", make_header(name, null));
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_FOOTER_", make_footer());
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_TITLE_", name);
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_BODY_", make_body(title, page));
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_STATUS_", "");
	return(out_page.getBytes());
	}

@Override
protected void
doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException
	{
	byte []	b	= make_page(req);

	resp.setContentType("text/html");
	resp.setContentLength(b.length);
	resp.getOutputStream().write(b);
	}
}
