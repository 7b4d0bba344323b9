package com.alvitra.sdo;

/**
 * A structured data object of the framework (datagrams and their factories).
 */
public interface StructuredDataObject {
}
