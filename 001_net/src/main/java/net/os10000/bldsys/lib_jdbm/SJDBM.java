/*
 * Keeps one HTree in jdbm files and finds it again on reopen through the named object "map". Each
 * instance locks its own access, and each put commits at once.
 */
package net.os10000.bldsys.lib_jdbm;

import java.io.IOException;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.htree.HTree;

/**
 * A synchronized persistent map from serializable keys to serializable values, in the jdbm
 * files named fn.
 */
public class SJDBM
{
RecordManager	recman;
HTree		tree;

public
SJDBM(String fn)
	throws IOException
	{
	long	recid;

	recman	= RecordManagerFactory.createRecordManager(fn, new java.util.Properties());
	recid	= recman.getNamedObject("map");
	// Zero means no tree was stored yet, so a new one is made and its record id is committed under
	// "map".
	if (recid != 0)
		tree	= HTree.load(recman, recid);
	else
		{
		tree	= HTree.createInstance(recman);
		recman.setNamedObject("map", tree.getRecid());
		recman.commit();
		}
	}

public synchronized Object
get(Object key)
	throws IOException
	{
	return(tree.get(key));
	}

public synchronized void
put(Object key, Object value)
	throws IOException
	{
	tree.put(key, value);
	recman.commit();
	}
}
