package com.alvitra.sdo;

/**
 * The annotations of the data objects a context mediates; created with the context's OMF manager.
 */
public class AnnotationManager {
}
