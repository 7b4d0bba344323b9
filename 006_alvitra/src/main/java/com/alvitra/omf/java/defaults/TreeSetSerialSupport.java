/*
 * Writes a TreeSet as its size followed by each element in sorted order, as nested values through
 * the serializer. It reads them back into a new TreeSet.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

public class TreeSetSerialSupport extends AbstractSerialSupport {

	public TreeSetSerialSupport() {}

	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		// Uses natural ordering because no comparator is written. Elements must be mutually
		// Comparable or add throws ClassCastException.
		TreeSet<Object> list = new TreeSet<Object>();
		
		try {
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
			TreeSet list = (TreeSet)object;

			// The size comes first so instantiate knows how many elements to read. An empty set
			// writes just 0.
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
