/*
 * Carries a plain Object with no payload: serialize and deserialize read or write no bytes, and
 * instantiate returns a new Object, so identity is not carried across.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.omf.java.AbstractSerialSupport;
import com.alvitra.omf.java.JSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ObjectSerialSupport extends AbstractSerialSupport {

	@Override
	public void deserialize(Object object, DataInputStream in, JSerializer factory) {

	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory) {
		return new Object();
	}

	@Override
	public void serialize(Object obj, DataOutputStream out, JSerializer factory) {

	}
}
