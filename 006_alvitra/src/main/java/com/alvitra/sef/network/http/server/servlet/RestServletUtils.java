package com.alvitra.sef.network.http.server.servlet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the content type and the accepted formats of a REST request.
 */
public class RestServletUtils {

    /** The charset parameter of a content type ("text/plain; charset=UTF-8"), or null. */
    public static String getCharset(String contentType) {
        return contentType == null ? null : parseMediaRange(contentType).get("charset");
    }

    /**
     * The first media range of the Accept header that names the mime type (or any type), with
     * its parameters; null when the header accepts it nowhere. No header accepts everything.
     */
    public static FormatAndMimeTypes.FormatAndMimeType getFormatAndMimeTypeFrom(String accept, String mimeType) {
        if (accept == null || accept.trim().isEmpty()) {
            return new FormatAndMimeTypes.FormatAndMimeType(mimeType, new LinkedHashMap<>());
        }
        for (String range : accept.split(",")) {
            String type = range.split(";")[0].trim();
            if (type.equalsIgnoreCase(mimeType) || type.equals("*/*") || type.equalsIgnoreCase(mimeType.split("/")[0] + "/*")) {
                return new FormatAndMimeTypes.FormatAndMimeType(mimeType, parseMediaRange(range));
            }
        }
        return null;
    }

    /** The parameters of one media range, names in lower case; a name alone has the value "". */
    private static Map<String, String> parseMediaRange(String range) {
        Map<String, String> parameters = new LinkedHashMap<>();
        String[] parts = range.split(";");
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            String value = pair.length > 1 ? pair[1].trim().replaceAll("^\"(.*)\"$", "$1") : "";
            parameters.put(pair[0].trim().toLowerCase(), value);
        }
        return parameters;
    }
}
