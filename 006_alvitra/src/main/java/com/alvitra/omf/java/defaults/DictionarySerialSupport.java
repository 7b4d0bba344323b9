/*
 * Both steps do nothing, so this support writes no data of its own and reads none back; the
 * resulting object is whatever the inherited instantiate produces.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DictionarySerialSupport extends AbstractSerialSupport {

	@Override
	public void deserialize(Object object, DataInputStream input, JSerializer serializer) {
		// nothing to do
	}

	@Override
	public void serialize(Object object, DataOutputStream output, JSerializer serializer) {
		// nothing to do
	}
	
}
