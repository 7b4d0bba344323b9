/*
 * Reads a TripleSet by creating an empty one and letting the inherited doInstantiate fill it from
 * the stream, so only the created type differs from the parent.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.sdo.tuple.TripleSet;

import java.io.DataInputStream;

public class TripleSetSerialSupport extends ArrayListSerialSupport {

	public TripleSetSerialSupport() {}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		TripleSet list = new TripleSet();
		
		doInstantiate(input, serializer, list);
		
		return list;
	}

}
