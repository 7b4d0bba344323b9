package com.alvitra.omf.java;

import com.alvitra.lib.utils.Pair;
import com.alvitra.repository.types.SemanticType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Java binary serializer. Each object is written as its class name (empty for null), the
 * version of its serial support, then what the support of its class writes; contained objects
 * follow the same form.
 */
public class JSerializer {
    private final JSerializerFactory factory;

    /** Set on a serializer that only lists the types a stream holds. */
    boolean forAnalyze;
    /** The types met while analyzing, by class name, with their versions. */
    Map<String, Pair<SemanticType, Long>> analyzeVisitors;

    JSerializer(String name, JSerializerFactory factory) {
        this.factory = factory;
    }

    public byte[] serialize(Object object) throws JSerializerException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        writeObject(object, output);
        try {
            output.flush();
        } catch (IOException exception) {
            throw new JSerializerException(3014, exception);
        }
        return bytes.toByteArray();
    }

    public Object deserialize(byte[] bytes) throws JSerializerException {
        return readObject(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    void writeObject(Object object, DataOutputStream output) throws JSerializerException {
        try {
            if (object == null) {
                output.writeUTF("");
                return;
            }
            SerialSupport support = factory.getSerialSupport(object.getClass());
            output.writeUTF(object.getClass().getName());
            output.writeLong(version(support));
            support.serialize(object, output, this);
        } catch (IOException exception) {
            throw new JSerializerException(3014, exception);
        }
    }

    Object readObject(DataInputStream input) throws JSerializerException {
        try {
            String className = input.readUTF();
            if (className.isEmpty()) {
                return null;
            }
            long version = input.readLong();
            Class<?> clazz = factory.loadClass(className);
            if (forAnalyze) {
                analyzeVisitors.putIfAbsent(className, new Pair<>(new SemanticType(clazz.getSimpleName(), className), version));
            }
            SerialSupport support = factory.getSerialSupport(clazz);
            Object object = support.instantiate(input, this);
            support.deserialize(object, input, this);
            return object;
        } catch (IOException exception) {
            throw new JSerializerException(3015, exception);
        }
    }

    /** The types of the objects in the stream, each once, with the versions they were written with. */
    List<Pair<SemanticType, Long>> analyze(DataInputStream input) throws JSerializerException {
        analyzeVisitors.clear();
        try {
            while (true) {
                input.mark(1);
                if (input.read() < 0) {
                    break;
                }
                input.reset();
                readObject(input);
            }
        } catch (IOException exception) {
            throw new JSerializerException(3015, exception);
        }
        return new ArrayList<>(analyzeVisitors.values());
    }

    /** Whether objects of the type written with this version read as the current class does. */
    public static boolean isActualClass(SemanticType type, long version) throws JSerializerException {
        JSerializerFactory factory = JSerializerFactory.getInstance();
        return version(factory.getSerialSupport(factory.loadClass(type.getClassName()))) == version;
    }

    private static long version(SerialSupport support) {
        return support instanceof AbstractSerialSupport ? ((AbstractSerialSupport) support).getSerialVersionUID() : 0L;
    }
}
