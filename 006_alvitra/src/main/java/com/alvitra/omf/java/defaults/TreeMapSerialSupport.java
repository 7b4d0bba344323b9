/*
 * Writes a TreeMap as its size followed by each key and value in the map's sorted iteration order,
 * as nested values through the serializer. It reads them back into a new TreeMap.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TreeMapSerialSupport extends AbstractSerialSupport {
	
	public TreeMapSerialSupport() {}

	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		// No comparator is written, so the new map orders keys by their natural ordering. Keys
		// that are not mutually Comparable make put throw ClassCastException.
		TreeMap<Object,Object> map = new TreeMap<Object,Object>();
		
		try {
			int size = input.readInt();
			for (int nIndex = 0; nIndex < size; nIndex++) {
				// Arguments are evaluated left to right, so each key is read before its value, as
				// they were written.
				map.put(deserialize(serializer, input), 
						deserialize(serializer, input));
			}
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
		
		return map;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {

		try {
			TreeMap map = (TreeMap)object;

			output.writeInt(map.size());
			
			Iterator<Map.Entry> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = iter.next();
				serialize(serializer, entry.getKey(), output);
				serialize(serializer, entry.getValue(), output);
			}
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}

}
