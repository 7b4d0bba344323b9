package net.os10000.bldsys.lib_rgb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import net.os10000.bldsys.lib_logger.Logger;

/**
 * Reads a resource that ships on the class path.
 */
public class Rgb
{
/**
 * Returns the resource pfx/fn as text, or null when it cannot be read.
 */
public static String
fetch(String pfx, String fn, Logger l)
	{
	try	{
		InputStream		is	= Rgb.class.getClassLoader().getResourceAsStream(pfx + "/" + fn);
		ByteArrayOutputStream	bos	= new ByteArrayOutputStream();

		is.transferTo(bos);
		is.close();
		return(bos.toString("UTF-8"));
		}
	catch (Exception e)
		{
		l.loglnts("cannot read resource '" + pfx + "/" + fn + "'.");
		return(null);
		}
	}
}
