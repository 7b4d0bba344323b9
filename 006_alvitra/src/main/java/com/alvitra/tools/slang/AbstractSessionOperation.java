package com.alvitra.tools.slang;

import com.alvitra.slex.lang.AbstractDSLOperation;

/**
 * An operation that changes a setting of the SLANG tool's session.
 */
abstract class AbstractSessionOperation extends AbstractDSLOperation<SLANGTool> {
}
