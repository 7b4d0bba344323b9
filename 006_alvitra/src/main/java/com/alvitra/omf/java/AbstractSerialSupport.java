package com.alvitra.omf.java;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Base of the serial supports. A support writes the objects it holds through
 * {@link #serialize(JSerializer, Object, DataOutputStream)}, which keeps their type with them.
 */
public abstract class AbstractSerialSupport implements SerialSupport {
    /** The class this support was registered for. */
    protected Class<?> objectClass;
    /** The loader of the class this support was generated for. */
    ClassLoader classLoader;
    private long serialVersionUID;

    public long getSerialVersionUID() {
        return serialVersionUID;
    }

    public void setSerialVersionUID(long serialVersionUID) {
        this.serialVersionUID = serialVersionUID;
    }

    /** A new object of the registered class, made by its no-argument constructor. */
    @Override
    public Object instantiate(DataInputStream input, JSerializer serializer) throws JSerializerException {
        try {
            return objectClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            throw new JSerializerException(3015, "Instantiation of class '" + objectClass + "' failed.", exception);
        }
    }

    /** Writes a contained object with its type, or null. */
    protected static void serialize(JSerializer serializer, Object object, DataOutputStream output) throws JSerializerException {
        serializer.writeObject(object, output);
    }

    /** Reads a contained object written by {@link #serialize(JSerializer, Object, DataOutputStream)}. */
    protected static Object deserialize(JSerializer serializer, DataInputStream input) throws JSerializerException {
        return serializer.readObject(input);
    }
}
