/*
 * Runs a Lucene search for the "words" request parameter and returns a page listing only the
 * number and stored path of each hit. make_page takes the first parameter value, do_find opens the
 * index, parses and runs the query and builds the table, and the result is then placed into the
 * inherited page template.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import net.os10000.bldsys.lib_logger.Logger;
import net.os10000.bldsys.lib_properties.Properties;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;

public class ServTitlesearch extends Serv
{
public static String		title		= "Titlesearch";
public static String []		full_fields	= {
	"0 path", "1 ts", "2 sender", "3 id", "4 to", "5 cc", "6 subject", "7 body", "8 file", "9 content"};

/**
 * Upper bound on rows listed per search, read from the "max" property with a default of 50.
 */
int		max;

public ServTitlesearch(Logger logger, String jar_prefix)
	{
	super(logger, jar_prefix, title, "_TITLE_");
	Class	cls;

	cls	= getClass();
	max	= Integer.parseInt(Properties.get(cls, "max", "50"));
	}

// escapes text so that it is shown literally inside HTML
static String
html_escape(String s)
	{
	// A null argument yields the literal text null, so a missing query or path still renders.
	if (s == null)
		return("null");
	// Ampersands go first, so the entities produced by the following replacements are not escaped
	// again.
	s	= s.replace("&", "&amp;");
	s	= s.replace("<", "&lt;");
	s	= s.replace(">", "&gt;");
	s	= s.replace("\"", "&quot;");
	return(s);
	}

String
add_field(Document doc, String field)
	{
	String	res, x;

	res	= "";
	x	= doc.get(field);
	if (x != null)
		{
		x	= x.replaceAll("\\\\n","\n");

		// collapse whitespace until nothing changes any more
		while (x.compareTo(res) != 0)
			{
			res	= x;
			x	= x.replace('\t', ' ');
			x	= x.replaceAll(" +", " ");

			x	= x.replaceAll(" \\n", "\n");
			x	= x.replaceAll("\\n ", "\n");
			x	= x.replaceAll("\\n\\n", "\n");
			x	= x.replaceAll("^\\n", "");
			x	= x.replaceAll("^ ", "");
			x	= x.replaceAll("\\n$", "");
			x	= x.replaceAll(" $", "");
			}
		if (res.length() > 400)
			res	= res.substring(0, 400);
		res	= html_escape(res);
		res	= net.os10000.bldsys.mod_webserver.Server.replace(res, "\n", "<br>\n");
		}
	return("[" + field + ": " + res + "]");
	}

String
do_find(String exp)
	{
	String		ewords;

	// Encoded once and appended to every result link, so the message page receives the same query.
	ewords	= URL_Encode(logger, exp);
	StringBuffer	body;

	body	= new StringBuffer();

	body.append("<p>You are searching for the expression: <b class=\"bold\">" + html_escape(exp) + "</b></p>\n");

	IndexReader	reader = null;
	IndexSearcher	searcher = null;
	try	{
		Analyzer	analyzer;
		QueryParser	qp;
		Query		query;
		Highlighter	hl;
		QueryScorer	scorer;
		Hits		hits;

		// The reader is opened for each request and released in the finally block whether or not
		// the search succeeds.
		reader		= IndexReader.open(index_dir);
		searcher	= new IndexSearcher(reader);
		analyzer	= new StandardAnalyzer();
		qp		= new QueryParser(lucene_default_field, analyzer);
		query		= qp.parse(exp);
		// Rewriting expands multi-term queries such as wildcards into their matching terms before
		// searching.
		query		= query.rewrite(reader);

		hits		= searcher.search(query);
		scorer		= new QueryScorer(query);
		hl		= new Highlighter(scorer);

		body.append("<table border=1>"
			+"<tr>"
			+"<th>No</th>"
			+"<th>Path</th>"
			+"</tr>\n");

		int	j;
		Document	doc;
		String		sep, msg;

		j	= hits.length();
		// Caps the rows at max, so 120 hits with max 50 list rows 0 to 49 in score order.
		if (j > max)
			j	= max;
		for(int n=0;n<j;n++)
			{
			doc	= hits.doc(n);

			sep	= "";
			msg	= doc.get("0 path");

			hits.id(n);

			// Each row number links to the message page using the URL-encoded path from the "0
			// path" field.
			body.append("<tr>"
				+"<td align=right valign=top>"
				+"<a href=\"/operations/Message.html?msg="+URL_Encode(logger, msg)+"&words="+ewords+"\">"
				+n
				+"</a>"
				+"</td>"
				+"<td valign=top>"+html_escape(msg)+"</td>"
				+"</tr>"
				+"\n");
			}
		body.append("</table>\n");
		}
	catch(Exception e)
		{
		// Parse and search errors are only logged, and the partly built HTML is still returned.
		logger.log_stacktrace(e);
		}
	finally
		{
		// The searcher and the reader are closed in separate try blocks, so a failure closing the
		// searcher still lets the reader be closed.
		try	{
			if (searcher != null)
				searcher.close();
			}
		catch(IOException e)
			{
			logger.log_stacktrace(e);
			}
		try	{
			if (reader != null)
				reader.close();
			}
		catch(IOException e)
			{
			logger.log_stacktrace(e);
			}
		}
	return(body.toString());
	}

@Override
public byte []
make_page(HttpServletRequest req)
	throws ServletException, IOException
	{
	String	words;
	String	w [];
	String	body;
	String	out_page;

	w	= req.getParameterValues("words");

	// Only the first value of the words parameter counts; without the parameter, words stays null.
	words	= w == null ? null : w[0];

	body	= do_find(words);

	String		header, footer;

	header	= make_header(title, words);
	footer	= make_footer();

	out_page	= page;
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_HEADER_", header);
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_FOOTER_", footer);
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_TITLE_", title);
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_BODY_", body);
	out_page	= net.os10000.bldsys.mod_webserver.Server.replace(out_page, "_STATUS_", "");

	// getBytes encodes with the platform default charset.
	return(out_page.getBytes());
	}

}
