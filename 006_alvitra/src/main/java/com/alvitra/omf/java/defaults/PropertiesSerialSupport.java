/*
 * Writes a Properties table as an int entry count, then each key followed by its value, both
 * through the factory so any supported type can appear. instantiate reads the count and then that
 * many key/value pairs, so both methods must keep this order. deserialize is empty because
 * instantiate fills the table.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class PropertiesSerialSupport extends AbstractSerialSupport {
	
	@Override
	public void deserialize(Object obj, DataInputStream in, JSerializer factory)
			throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory)
			throws JSerializerException {
		
		Properties properties = new Properties();
		try {
			// A count of zero yields an empty Properties without reading anything further.
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				Object key = deserialize(factory, in);
				Object value = deserialize(factory, in);
				properties.put(key, value);
			}
			return properties;
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}	
	}

	@Override
	public void serialize(Object obj, DataOutputStream out, JSerializer factory)
			throws JSerializerException {
        try {
            Properties properties = (Properties) obj;
            out.writeInt(properties.size());
            // Entries follow the table's iteration order; the reader depends only on the count and
            // on the key-before-value pairing.
            for (Map.Entry<Object, Object> e : properties.entrySet()) {
                serialize(factory, e.getKey(), out);
                serialize(factory, e.getValue(), out);
            }
        } catch (IOException e) {
            throw new JSerializerException(3014, e);
        }
    }
}
