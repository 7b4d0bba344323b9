/*
 * Reads a TupleSet by creating an empty one and letting the inherited doInstantiate fill it from
 * the stream, so only the created type differs from the parent.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.sdo.tuple.TupleSet;

import java.io.DataInputStream;

public class TupleSetSerialSupport extends ArrayListSerialSupport {

	public TupleSetSerialSupport() {}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		TupleSet list = new TupleSet();
		
		doInstantiate(input, serializer, list);
		
		return list;
	}

}
