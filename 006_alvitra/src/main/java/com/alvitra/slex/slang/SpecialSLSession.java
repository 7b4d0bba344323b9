package com.alvitra.slex.slang;

/**
 * A diagnostic or activator session a client opens on a node.
 */
public interface SpecialSLSession {
}
