package com.alvitra.omf.xsd;

/**
 * A type of an XML schema, by its name.
 */
public abstract class Type {
    private final String name;

    protected Type(String name) {
        this.name = name;
    }

    /** The name of the event definition type that values of this type are kept as. */
    public abstract String getEdlTypeName(XsdSchema schema, boolean isSimpleTypeAsString) throws XsdException;
}
