package com.alvitra.sdo.mf.admin;

/**
 * The semantic types the context has met. Created at the start of a context.
 */
public class SemanticTypeCache {
}
