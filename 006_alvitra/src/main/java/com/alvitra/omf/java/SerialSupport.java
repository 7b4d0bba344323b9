package com.alvitra.omf.java;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Writes and reads the objects of one type for the Java serializer: serialize writes an object's
 * state, instantiate reads it back into a new object, and deserialize then fills what
 * instantiate left.
 */
public interface SerialSupport {
    void serialize(Object object, DataOutputStream output, JSerializer serializer) throws JSerializerException;

    Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException;

    void deserialize(Object object, DataInputStream input, JSerializer serializer) throws JSerializerException;
}
