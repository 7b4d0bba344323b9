/*
 * Writes an ArrayList as an int element count followed by each element through the inherited
 * serialize helper, and rebuilds it by reading the count and then that many elements back in the
 * same order.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ArrayListSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		ArrayList<Object> result = new ArrayList<Object>();
		doInstantiate(input, serializer, result);
		return result;
	}

	/**
	 * Kept separate and generic so a subclass can fill its own ArrayList subtype; the cast to T is
	 * unchecked, so a wrong element type only shows up later at use. A count of zero or less adds
	 * nothing.
	 */
	protected <T> void doInstantiate(DataInputStream input, JSerializer serializer, ArrayList<T> target)
			throws JSerializerException {
		try {
			int size = input.readInt();
			for (int i=0; i<size; i++) {
				target.add((T) deserialize(serializer, input));
			}												
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}		
	}
	
	/**
	 * Empty because instantiate has already read every element.
	 */
	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException {
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		try {
			ArrayList<?> list = (ArrayList<?>) object;
			output.writeInt(list.size());
			for (Object obj : list) {
				serialize(serializer, obj, output);
			}
		} catch (IOException e) {
			throw new JSerializerException(3014, e);
		}
	}

}
