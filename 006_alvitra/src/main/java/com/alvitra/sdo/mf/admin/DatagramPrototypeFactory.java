package com.alvitra.sdo.mf.admin;

/**
 * Makes the prototypes of the context's datagrams. Created at the start of a context.
 */
public class DatagramPrototypeFactory {
}
