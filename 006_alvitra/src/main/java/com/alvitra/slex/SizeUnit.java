package com.alvitra.slex;

/**
 * The units a size is given in.
 */
public enum SizeUnit {
    BYTES, KB, MB, GB, TB
}
