/*
 * Reads a SizeUnit as a 4-byte ordinal into SizeUnit.values(). An ordinal below 0, or one equal to
 * or above the number of units, is rejected with code 3015 rather than an index error. Writing is
 * inherited from the enum support.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.slex.SizeUnit;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

public class SizeUnitSerialSupport extends EnumSerialSupport {

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory)
		throws JSerializerException {
		try {
			int ordinal = in.readInt();
			SizeUnit[] units = SizeUnit.values();
			if (ordinal < 0 || ordinal >= units.length)
				throw new JSerializerException(3015,
					new StreamCorruptedException("Invalid size unit ordinal: " + ordinal));
			return units[ordinal];
		} catch (IOException e) {
			throw new JSerializerException(3015, e);
		}
	}
}
