/*
 * Serializes an Aspects collection as an int count followed by each element, and rebuilds it by
 * adding that many deserialized elements to a new Aspects in stream order.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.cli.ds.collection.Aspects;
import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AspectsSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		Aspects result = new Aspects();
		try {
			// A zero or negative count yields an empty Aspects and reads no further bytes.
			int size = input.readInt();
			for (int i=0; i<size; i++) {
				result.add(deserialize(serializer, input));
			}												
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
		return result;
	}
	
	/**
	 * Nothing is left to read here, since instantiate has consumed the whole collection.
	 */
	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			Aspects list = (Aspects) object;
			output.writeInt(list.size());
			for (Object obj : list) {
				serialize(serializer, obj, output);
			}
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
