/*
 * Writes a ConcurrentHashMap as an int entry count followed by each key and then its value, and
 * reads it back by alternating key and value reads into a new map.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashMapSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		ConcurrentHashMap<Object, Object> map = new ConcurrentHashMap<Object, Object>();
		try {
			int size = input.readInt();
			for (int i=0; i<size; i++) {
				// Java evaluates arguments left to right, so the key is read before its value,
				// matching the write order.
				map.put(deserialize(serializer, input), deserialize(serializer, input));	
			}
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}				
		return map;
	}

	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {
		
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			ConcurrentHashMap<Object, Object> map = (ConcurrentHashMap<Object, Object>) object;
			// ConcurrentHashMap rejects null keys and values, so every key and value written here
			// is non-null.
			output.writeInt(map.size());
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				serialize(serializer, entry.getKey(), output);
				serialize(serializer, entry.getValue(), output);					
			}	

		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}

	}
}
