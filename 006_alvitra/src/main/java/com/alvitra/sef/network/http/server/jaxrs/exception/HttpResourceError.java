package com.alvitra.sef.network.http.server.jaxrs.exception;

/**
 * The body of an error answer of a REST resource.
 */
public class HttpResourceError {
}
