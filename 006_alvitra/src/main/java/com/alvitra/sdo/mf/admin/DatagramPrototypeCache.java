package com.alvitra.sdo.mf.admin;

/**
 * The prototypes of the context's datagrams, once looked up. Created at the start of a context.
 */
public class DatagramPrototypeCache {
}
