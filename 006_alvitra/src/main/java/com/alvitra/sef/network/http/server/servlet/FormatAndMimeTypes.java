/*
 * Holds response formats as a mime type plus its parameters. JSON is the plain form with no
 * parameters. Each format keeps its own read-only copy of the map it was given.
 */
package com.alvitra.sef.network.http.server.servlet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The response formats of the REST servlets: a mime type with its parameters
 * ("application/json;prettyprint=true").
 */
public class FormatAndMimeTypes {

    public static final FormatAndMimeType JSON = new FormatAndMimeType("application/json", Collections.emptyMap());

    public static class FormatAndMimeType {
        private final String mimeType;
        private final Map<String, String> parameters;

        public FormatAndMimeType(String mimeType, Map<String, String> parameters) {
            this.mimeType = mimeType;
            // The map is copied before it is wrapped, so later changes to the caller's map do not
            // reach the format, and callers of getParametersMap cannot change it.
            this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
        }

        public Map<String, String> getParametersMap() {
            return parameters;
        }
    }
}
