package com.alvitra.omf.serializer;

/**
 * A factory of named serializers of one notation.
 */
public interface SerializerFactory {

    /** The serializer created under that name, or null. */
    Object lookupSerializer(String name);
}
