package com.alvitra.sdo.mf.admin;

/**
 * Makes the semantic types of the context. Created at the start of a context.
 */
public class SemanticTypeFactory {
}
