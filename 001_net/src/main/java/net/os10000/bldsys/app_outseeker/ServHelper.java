package net.os10000.bldsys.app_outseeker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.os10000.bldsys.lib_logger.Logger;

/**
 * Stores what the mail export (export-derby.vbs, started by ServRunFetcher) hands on, one
 * request per item. Before each request the export writes the command file (tmp-cmd.txt) and
 * the text file (tmp-txt.txt) named in ServRunFetcher.fetcher:
 * - command "ATT\nMSG": one attribute of message MSG, e.g. "6 subject", valued by the text file,
 *   goes into mail_raw;
 * - command "8 file\nMSG": the text file names an attachment saved as repo_dir/files/NAME; it
 *   gets the next filenames id and becomes repo_dir/NNNNNN.bin, as the converter reads it;
 * - command "done": the export is complete.
 */
public class ServHelper extends Serv
{
private Connection		cs;
private PreparedStatement	ps, fs, nx;

public
ServHelper(Logger logger, String jar_prefix, Connection cs)
	{
	super(logger, jar_prefix, "Helper", "_TITLE_");
	this.cs	= cs;
	try	{
		ps	= cs.prepareStatement("insert into mail_raw values ( ?, ?, ? )");
		fs	= cs.prepareStatement("insert into filenames values ( ?, ?, ? )");
		nx	= cs.prepareStatement("select max(id)+1 from filenames");
		}
	catch (Exception e)
		{
		logger.log_stacktrace(e);
		}
	}

static String
read(String fn)
	throws IOException
	{
	return(new String(Files.readAllBytes(new File(fn).toPath()), StandardCharsets.UTF_8));
	}

synchronized String
store(String cmd, String txt)
	throws Exception
	{
	String	lines []	= cmd.split("\n", 2);
	String	att		= lines[0].trim();

	if (att.compareTo("done") == 0)
		{
		cs.commit();
		export_derby_completed	= true;
		return("done");
		}
	String	msg	= lines[1].trim();
	String	val	= txt;
	if (att.compareTo("8 file") == 0)
		{
		int		id	= 0;
		ResultSet	rs	= nx.executeQuery();
		if (rs.next())
			id	= rs.getInt(1);
		rs.close();
		String	num	= ServRunConverter.converter.idify(id);
		Files.move(new File(new File(repo_dir, "files"), txt).toPath(), new File(repo_dir, num + ".bin").toPath());
		fs.setString(1, msg);
		fs.setString(2, txt);
		fs.setInt(3, id);
		fs.executeUpdate();
		val	= num + " " + txt;
		}
	ps.setString(1, msg);
	ps.setString(2, att);
	ps.setCharacterStream(3, new StringReader(val), val.length());
	ps.executeUpdate();
	cs.commit();
	return("ok");
	}

@Override
protected void
doGet(HttpServletRequest req, HttpServletResponse resp)
	throws IOException
	{
	String	res;

	try	{
		res	= store(read(ServRunFetcher.fetcher.tmpfncmd), read(ServRunFetcher.fetcher.tmpfntxt));
		}
	catch (Exception e)
		{
		logger.log_stacktrace(e);
		res	= "failed: " + e;
		}
	resp.setContentType("text/plain");
	resp.getOutputStream().write(res.getBytes());
	}
}
