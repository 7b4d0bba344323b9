/*
 * Reuses its superclass's string format for CIString values: serialize writes the text from
 * toString, and instantiate wraps the String it reads in a new CIString.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.lib.utils.CIString;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CIStringSerialSupport extends StringSerialSupport {

	@Override
	public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
		return new CIString((String) super.instantiate(input, serializer));
	}
	
	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException {
		super.serialize(object.toString(), output, serializer);	
	}
	
}
