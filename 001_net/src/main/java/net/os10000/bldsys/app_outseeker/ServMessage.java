/*
 * Renders one stored mail message as an HTML table for the web server. The constructor prepares
 * two queries: one reads every attribute and value of a message from mail_raw, the other lists
 * messages linked to it through the compared and duplex_pairs tables, with their metric. make_page
 * takes the request parameters, do_message builds the table from those queries, and the result is
 * spliced into the inherited page template and returned as bytes.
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

public class ServMessage extends Serv {
    public final static String title = "Message";

    private Connection cs;
    private PreparedStatement pstmt, neigh;

    public ServMessage(Logger logger, String jar_prefix, Connection cs) {
	super(logger, jar_prefix, title, "_TITLE_");
	make_table(cs);
	try {
	    pstmt = cs.prepareStatement("select att, val from " + schema + ".mail_raw where msg=? order by att");
	} catch (Exception e) { logger.log_stacktrace(e); }
	try {
	    neigh = cs.prepareStatement("select c1.msg, p.metric from compared c1, duplex_pairs p, compared c2 where c1.id=p.a and c2.id=p.b and c2.msg=?");
	} catch (Exception e) { logger.log_stacktrace(e); }
    }

    /**
     * Ampersand is replaced first so the entities added by the later replacements are not escaped
     * a second time; null passes through as null.
     */
    private static String html_escape(String s) {
	if (s == null)
	    return null;
	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    String do_message(String msg, String nei) {
	StringBuffer body = new StringBuffer();
	try {
	    body.append("You are looking at message '" + html_escape(msg) + "'.<br>\n");
	    body.append("<table border=1>\n");
	    body.append("<tr><th>field</th><th>content</th></tr>\n");

	    pstmt.setString(1, msg);
	    ResultSet rs = pstmt.executeQuery();
	    while (rs.next()) {
		String att = rs.getString(1);
		String val = rs.getString(2);
		// Attribute names carry a two-character sort prefix that the query orders by and
		// substring(2) strips, so "8 file" shows as "file"; that attribute becomes a link into
		// ../files/, URL-encoded in the href and escaped in the text.
		if (att.compareTo("8 file") == 0)
		    val = "<a href=\"../files/" + URL_Encode(logger, val) + "\">" + html_escape(val) + "</a>";
		else
		    val = html_escape(val);
		att = att.substring(2);
		val = Server.replace(val, "\n", "<br>\n");
		body.append("<tr><td>" + att + "</td><td>" + val + "</td></tr>\n");
	    }
	    rs.close();

	    String neighbours = "";
	    String sep = "";
	    // Without a neighbours parameter only a link back here with neighbours=1 is shown, so the
	    // join runs on request; otherwise each neighbour links to its own page labelled like
	    // "(0.42) name", and sep keeps a break from preceding the first entry.
	    if (nei == null) {
		neighbours += "<a href=\"/operations/Message.html?neighbours=1&msg=";
		neighbours += URL_Encode(logger, msg) + "\">show neighbours</a>";
	    } else {
		neigh.setString(1, msg);
		rs = neigh.executeQuery();
		while (rs.next()) {
		    String ngh = rs.getString(1);
		    double met = rs.getDouble(2);
		    neighbours += sep; sep = "<br>\n";
		    neighbours += "<a href=\"/operations/Message.html?msg=";
		    neighbours += URL_Encode(logger, ngh) + "\">";
		    neighbours += "(" + met + ") " + html_escape(ngh) + "</a>";
		}
		rs.close();
	    }
	    body.append("<tr><td>Neighbours</td><td>" + neighbours + "</td></tr>\n");
	    body.append("</table>\n");
	} catch (Exception e) {
	    logger.log_stacktrace(e);
	}
	return body.toString();
    }

    public byte[] make_page(HttpServletRequest req)
	    throws ServletException, IOException {
	// Only the first value of each parameter is used; an absent one stays null.
	String[] m = req.getParameterValues("msg");
	String msg = m == null ? null : m[0];
	String[] n = req.getParameterValues("neighbours");
	String neigh = n == null ? null : n[0];
	String[] w = req.getParameterValues("words");
	String words = w == null ? null : w[0];

	String body = do_message(msg, neigh);
	String header = make_header(title, words);
	String footer = make_footer();
	String out_page = page;
	out_page = Server.replace(out_page, "_HEADER_", header);
	out_page = Server.replace(out_page, "_FOOTER_", footer);
	out_page = Server.replace(out_page, "_TITLE_", title);
	out_page = Server.replace(out_page, "_BODY_", body);
	out_page = Server.replace(out_page, "_PAGE_", title);
	out_page = Server.replace(out_page, "_STATUS_", "");

	// getBytes encodes with the platform default charset.
	return out_page.getBytes();
    }

}
