package com.alvitra.sdo.mf.admin;

/**
 * The datagram factories of a context, by name.
 */
public interface DatagramFactoryManager {

    /** The factory registered under that name, or null. */
    Object lookupDatagramFactory(String name);
}
