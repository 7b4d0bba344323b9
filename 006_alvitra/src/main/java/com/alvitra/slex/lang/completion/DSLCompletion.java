package com.alvitra.slex.lang.completion;

import java.io.Serializable;

/**
 * The completions offered for a partly typed command.
 */
public class DSLCompletion implements Serializable {
}
