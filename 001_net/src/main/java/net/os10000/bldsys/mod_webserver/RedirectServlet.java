package net.os10000.bldsys.mod_webserver;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers every request with a redirect to one fixed location.
 */
public class RedirectServlet extends HttpServlet
{
String	target;

public
RedirectServlet(String target)
	{
	this.target	= target;
	}

@Override
protected void
doGet(HttpServletRequest req, HttpServletResponse resp)
	throws IOException
	{
	resp.sendRedirect(target);
	}
}
