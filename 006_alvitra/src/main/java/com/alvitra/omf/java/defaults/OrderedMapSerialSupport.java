package com.alvitra.omf.java.defaults;

import com.alvitra.lib.utils.ArraySet;
import com.alvitra.lib.utils.OrderedMap;
import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
/**
 * Serial support for transforming specifically {@link OrderedMap} objects.
 * For all other types of maps please refer to {@link MapSerialSupport}
 */
public class OrderedMapSerialSupport extends AbstractSerialSupport {

	@Override
	public void deserialize(Object obj, DataInputStream in, JSerializer factory)
		throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory)
		throws JSerializerException {
		OrderedMap<Object, Object> newMap = new OrderedMap<>();
		ArraySet<Object> keys = (ArraySet<Object>)deserialize(factory, in);
		ArrayList<Object> values = (ArrayList<Object>)deserialize(factory, in);
		if (keys == null || values == null || keys.size() != values.size())
			throw new JSerializerException(3015,
				new StreamCorruptedException("Mismatched ordered map keys and values"));
		
        // keys and values were written in the same order, so they are paired by index
		for (int i = 0; i < keys.size(); i++)
			newMap.put(keys.get(i), values.get(i));

		return newMap;
	}

	@Override
	public void serialize(Object obj, DataOutputStream out, JSerializer factory)
		throws JSerializerException {
		OrderedMap<Object, Object> map = (OrderedMap<Object, Object>)obj;
		serialize(factory, map.keySet(), out);
		serialize(factory, map.values(), out);
	}
}
