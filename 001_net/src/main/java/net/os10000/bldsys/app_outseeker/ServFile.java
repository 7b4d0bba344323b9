/*
 * Sends one stored attachment back to the browser. The request path's leading digits pick
 * repo_dir/NNNNNN.bin, and whatever follows only sets the content type through its extension, so
 * the links ServFilesearch builds name both the file and its type.
 */
package net.os10000.bldsys.app_outseeker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.os10000.bldsys.lib_logger.Logger;

/**
 * Serves an attachment: "/files/NNNNNN name" (or "NNNNNN+name") sends repo_dir/NNNNNN.bin, typed by its name.
 */
public class ServFile extends Serv
{
public
ServFile(Logger logger, String jar_prefix)
	{
	super(logger, jar_prefix, "File", "_TITLE_");
	}

@Override
protected void
doGet(HttpServletRequest req, HttpServletResponse resp)
	throws IOException
	{
	String	path	= req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
	// Keeps only the leading digits: "000000+notes.txt" gives "000000", and a path that starts
	// with a non-digit gives "", which is answered with 404.
	String	num	= path.replaceFirst("[^0-9].*", "");
	File	f	= new File(repo_dir, num + ".bin");

	if (num.length() == 0 || !f.isFile())
		{
		resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
		}
	String	type	= getServletContext().getMimeType(path);
	resp.setContentType(type == null ? "application/octet-stream" : type);
	resp.setContentLength((int) f.length());
	Files.copy(f.toPath(), resp.getOutputStream());
	}
}
