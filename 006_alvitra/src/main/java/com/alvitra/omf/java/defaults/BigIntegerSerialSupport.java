/*
 * Carries a BigInteger as its decimal toString text through the Utils string helpers, and parses
 * it back with the BigInteger String constructor.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;

public class BigIntegerSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		// The text is base 10, so 255 travels as the three characters "255", not in binary form.
		return new BigInteger(Utils.deserialize(input));
	}
	
	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		Utils.serialize(object.toString(), output);
	}

}
