package com.alvitra.slex.lang;

/**
 * How a syntax element is separated from the one before it.
 */
public enum SyntaxHint {
    SPACE
}
