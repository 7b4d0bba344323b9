package com.alvitra.sef.utils;

/**
 * Type information a semantic type keeps at run time.
 */
public class SemanticTypeInfo {
}
