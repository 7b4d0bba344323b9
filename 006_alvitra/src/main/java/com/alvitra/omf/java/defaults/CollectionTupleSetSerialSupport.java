/*
 * Serializes a CollectionTupleSet as an int count followed by each element, and rebuilds it by
 * adding that many deserialized elements to a new set. All reading happens in instantiate, so
 * deserialize has nothing left to do.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.sdo.tuple.CollectionTupleSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class CollectionTupleSetSerialSupport extends AbstractSerialSupport {

	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		CollectionTupleSet list = new CollectionTupleSet();
		try {
			int size = input.readInt();
			for (int i=0; i<size; i++) {
				// Each element is cast unchecked to Map<String, Object>, so the stream must hold
				// maps at these positions; at run time the cast checks only for Map.
				list.add((Map<String, Object>) deserialize(serializer, input));
			}			
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
		return list;
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			CollectionTupleSet list = (CollectionTupleSet) object;
			output.writeInt(list.size());
			for (Object obj : list) {
				serialize(serializer, obj, output);
			}		
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
