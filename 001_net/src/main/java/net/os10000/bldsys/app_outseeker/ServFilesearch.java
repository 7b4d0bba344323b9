/*
 * Answers /operations/Filesearch.html with a table of attachments whose stored name contains the
 * words, ignoring case. The constructor creates the schema and prepares one query that every
 * request shares, so do_find locks it while binding and reading rows. make_page fills the page
 * template around do_find's table.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.mod_webserver.Server;

/**
 * Lists the attachments whose file name holds the words, with links to the file and its message.
 */
public class ServFilesearch extends Serv
{
public static String	title	= "Filesearch";

private PreparedStatement	pstmt;

public
ServFilesearch(Logger logger, String jar_prefix, Connection cs)
	{
	super(logger, jar_prefix, title, "_TITLE_");
	// The tables must exist before a statement against filenames can be prepared.
	make_table(cs);
	try	{
		pstmt	= cs.prepareStatement("select msg, fnm, id from filenames where lower(fnm) like ? order by id");
		}
	catch (Exception e)
		{
		logger.log_stacktrace(e);
		}
	}

String
do_find(String exp)
	{
	StringBuffer	body	= new StringBuffer();

	body.append("<p>You are searching for files named: <b class=\"bold\">" + ServSearch.html_escape(exp) + "</b></p>\n");
	try	{
		body.append("<table border=1><tr><th>No</th><th>File</th><th>Message</th></tr>\n");
		synchronized (pstmt)
			{
			// Both sides are lower-cased, so "NOTES" becomes "%notes%" and finds notes.txt; a
			// missing parameter gives "%%", which matches every name, and any % or _ typed acts as
			// a LIKE wildcard.
			pstmt.setString(1, "%" + (exp == null ? "" : exp.toLowerCase()) + "%");
			ResultSet	rs	= pstmt.executeQuery();
			while (rs.next())
				{
				String	msg	= rs.getString(1);
				String	fnm	= rs.getString(2);
				int	id	= rs.getInt(3);
				// URL-encoding turns this space into '+', giving links like
				// /files/000000+notes.txt whose leading digits ServFile reads back.
				String	file	= ServRunConverter.converter.idify(id) + " " + fnm;

				body.append("<tr><td align=right>" + id + "</td>"
					+ "<td><a href=\"/files/" + URL_Encode(logger, file) + "\">" + ServSearch.html_escape(fnm) + "</a></td>"
					+ "<td><a href=\"/operations/Message.html?msg=" + URL_Encode(logger, msg) + "\">" + ServSearch.html_escape(msg) + "</a></td>"
					+ "</tr>\n");
				}
			rs.close();
			}
		body.append("</table>\n");
		}
	catch (Exception e)
		{
		logger.log_stacktrace(e);
		}
	return(body.toString());
	}

@Override
public byte []
make_page(HttpServletRequest req)
	throws ServletException, IOException
	{
	String	w []	= req.getParameterValues("words");
	// Only the first words parameter counts; it is null when the request has none.
	String	words	= w == null ? null : w[0];
	String	out_page;

	out_page	= page;
	out_page	= Server.replace(out_page, "_HEADER_", make_header(title, words));
	out_page	= Server.replace(out_page, "_FOOTER_", make_footer());
	out_page	= Server.replace(out_page, "_TITLE_", title);
	out_page	= Server.replace(out_page, "_BODY_", do_find(words));
	out_page	= Server.replace(out_page, "_STATUS_", "");
	return(out_page.getBytes());
	}
}
