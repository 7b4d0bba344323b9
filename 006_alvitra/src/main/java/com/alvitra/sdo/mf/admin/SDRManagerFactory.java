package com.alvitra.sdo.mf.admin;

/**
 * Makes the managers of the context's structured data registries. Created at the start of a context.
 */
public class SDRManagerFactory {
}
