/*
 * Writes a Vector as its size followed by each element in index order, as nested values through
 * the serializer. It reads them back by appending to a new Vector, so element order is kept.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class VectorSerialSupport extends AbstractSerialSupport {
	
	public VectorSerialSupport() {}

	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		Vector<Object> list = new Vector<Object>();
		
		try {
			// For a size of 3, three nested values are read and appended at positions 0, 1 and 2.
			int size = input.readInt();
			for (int nIndex = 0; nIndex < size; nIndex++) {
				list.add(deserialize(serializer, input));
			}
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
		
		return list;
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {

		try {
			Vector list = (Vector)object;

			// An empty Vector writes only 0, and instantiate then returns an empty Vector.
			output.writeInt(list.size());
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				serialize(serializer, iter.next(), output);
			}
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}

}
