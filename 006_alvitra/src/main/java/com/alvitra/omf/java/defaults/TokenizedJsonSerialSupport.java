/*
 * Writes a TokenizedJson as the ordinal of its display type, its entry count, and then each key
 * followed by its value, written as nested values through the serializer. instantiate reads the
 * same sequence back into a new TokenizedJson, so the two methods must keep identical field order.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.json.utils.TokenizedJson;
import com.alvitra.omf.json.utils.TokenizedJson.DisplayType;
import com.alvitra.omf.json.utils.TokenizedJson.TokenizedJsonKey;
import com.alvitra.omf.json.utils.TokenizedJson.TokenizedJsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class TokenizedJsonSerialSupport extends AbstractSerialSupport {

	public TokenizedJsonSerialSupport() {}

	@Override
	public void deserialize(Object object, DataInputStream input,
			JSerializer serializer) throws JSerializerException {
	}

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer)
			throws JSerializerException {
		TokenizedJson map = new TokenizedJson();
		
		try {
			// The ordinal indexes DisplayType.values(), so reordering that enum changes the
			// meaning of stored data. An out-of-range number throws
			// ArrayIndexOutOfBoundsException.
			map.setDisplayType(DisplayType.values()[input.readInt()]);
			
			int size = input.readInt();
			for (int nIndex = 0; nIndex < size; nIndex++) {
				// Java evaluates arguments left to right, so the key is read before its value,
				// matching the write order.
				map.put( (TokenizedJsonKey)deserialize(serializer, input),
						 (TokenizedJsonValue)deserialize(serializer, input));
			}
		} catch (IOException eErr) {
			throw new JSerializerException(3015, eErr);
		}
		
		return map;
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer)
			throws JSerializerException {

		try {
			TokenizedJson map = (TokenizedJson)object;

			output.writeInt(map.getDisplayType().ordinal());
			// The count is written first so the reader knows how many pairs follow. Two entries
			// give ordinal, 2, key1, value1, key2, value2.
			output.writeInt(map.size());
			
			Iterator<Map.Entry<TokenizedJsonKey, TokenizedJsonValue> > iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<TokenizedJsonKey, TokenizedJsonValue> entry = iter.next();
				serialize(serializer, entry.getKey(), output);
				serialize(serializer, entry.getValue(), output);
			}
		} catch (IOException eErr) {
			throw new JSerializerException(3014, eErr);
		}
	}

}
