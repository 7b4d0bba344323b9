/*
 * Carries a BigDecimal as its toString text through the length-prefixed string helpers in Utils,
 * and parses that text back with the BigDecimal String constructor.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;
import com.alvitra.omf.java.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;

public class BigDecimalSerialSupport extends AbstractSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		// toString keeps the scale and may use exponent form such as 1E+3, which this constructor
		// accepts, so value and scale both round-trip.
		return new BigDecimal(Utils.deserialize(input));
	}
	
	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) {}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		Utils.serialize(object.toString(), output);
	}

}
