/*
 * Wraps a generator and records its output context at construction as a fixed root, while
 * getOutputContext still returns the live context, so callers can compare their current position
 * against that root.
 */
package com.alvitra.omf.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.util.JsonGeneratorDelegate;

public class JsonGeneratorRootWrapper extends JsonGeneratorDelegate
{
    private final JsonStreamContext rootContext;

    public JsonGeneratorRootWrapper(JsonGenerator delegate) {
        super(delegate);
        rootContext = delegate.getOutputContext();
    }

    public JsonStreamContext getRootContext() {
        return rootContext;
    }

    @Override
    public JsonStreamContext getOutputContext() {
        return delegate.getOutputContext();
    }
}
