package com.alvitra.sef.network.http.server.jetty;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the body of a request once read, for the parts of the server that see it after the
 * stream is used up.
 */
public class HTTPRequestTrigger {
    public static final String REQUEST_CONTENT_ATTRIBUTE = HTTPRequestTrigger.class.getName() + ".content";

    public static void setRequestContent(HttpServletRequest request, byte[] content) {
        request.setAttribute(REQUEST_CONTENT_ATTRIBUTE, content);
    }
}
