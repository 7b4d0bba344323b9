package net.os10000.bldsys.lib_properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Settings of the whole program, one properties file. Keys are the reading class's name, a dot
 * and the key, e.g. "net.os10000.bldsys.mod_webserver.Server.port".
 */
public class Properties
{
static java.util.Properties	props	= new java.util.Properties();

/**
 * Loads the file fn from the working directory. On first start, when there is none, the copy
 * that ships on the class path is written there first.
 */
public static synchronized void
load(String fn)
	{
	File	f;

	f	= new File(fn);
	try	{
		if (!f.exists())
			{
			try (InputStream is = Properties.class.getClassLoader().getResourceAsStream(fn))
				{
				if (is != null)
					Files.copy(is, f.toPath());
				}
			}
		if (f.exists())
			{
			try (InputStream is = new FileInputStream(f))
				{
				props.load(is);
				}
			}
		}
	catch (Exception e)
		{
		e.printStackTrace();
		}
	}

/**
 * Returns the setting, or def when it is not set; def is then kept as the setting.
 */
public static synchronized String
get(Class cls, String key, String def)
	{
	String	k, v;

	k	= cls.getName() + "." + key;
	v	= props.getProperty(k);
	if (v == null)
		{
		v	= def;
		props.setProperty(k, def);
		}
	return(v);
	}
}
