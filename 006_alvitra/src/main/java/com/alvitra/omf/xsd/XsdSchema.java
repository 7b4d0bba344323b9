package com.alvitra.omf.xsd;

/**
 * An XML schema whose types are turned into event definitions.
 */
public class XsdSchema {
}
