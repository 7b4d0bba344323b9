/*
 * Implements SemanticLexiconProcessor for one dataspace, holding that dataspace and the runtime
 * context passed to the constructor; both references are final and fixed for the processor's life.
 */
package com.alvitra.ds.mf;

import com.alvitra.ds.AbstractDataspace;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.slex.SemanticLexiconProcessor;

/**
 * Resolves the words of the statements run in a dataspace.
 */
public class DataspaceLexiconProcessor implements SemanticLexiconProcessor {
    private final AbstractDataspace dataspace;
    private final RuntimeContext context;

    public DataspaceLexiconProcessor(AbstractDataspace dataspace, RuntimeContext context) {
        this.dataspace = dataspace;
        this.context = context;
    }
}
