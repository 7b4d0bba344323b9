/*
 * Adds the replication error code to runtime-exception serialization. serialize writes the
 * parent's data, then the code through the factory. instantiate first reads the parent's data,
 * casts the result to ReplicationException and then sets the code read next, so the two orders
 * must match.
 */
package com.alvitra.omf.java.defaults;

import com.alvitra.ds.replication.ReplicationErrorCode;
import com.alvitra.ds.replication.ReplicationException;
import com.alvitra.omf.java.JSerializer;
import com.alvitra.omf.java.JSerializerException;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ReplicationExceptionSerialSupport 
extends RuntimeExceptionSerialSupport {

	@Override
	public void serialize(Object obj, DataOutputStream out, JSerializer factory)
		throws JSerializerException {
		super.serialize(obj, out, factory);
		ReplicationException rex = (ReplicationException)obj;
		serialize(factory, rex.getCode(), out);
	}

	@Override
	public Object instantiate(DataInputStream in, JSerializer factory)
		throws JSerializerException {
		ReplicationException rex = (ReplicationException)
				super.instantiate(in, factory);
		rex.setCode((ReplicationErrorCode)deserialize(factory, in));
		return rex;
	}

	@Override
	protected Throwable createInstance(String message) {
		// New instances start with UNDEFINED; instantiate's setCode replaces it with the stored
		// code.
		return new ReplicationException(ReplicationErrorCode.UNDEFINED, message);
	}
}
