package com.alvitra.sef.network.http.server.jaxrs.exception;

/**
 * The body of an error answer of a REST resource.
 */
public class HttpResourceError {
    private String message;
    private String[] causes;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getCauses() {
        return causes;
    }

    public void setCauses(String[] causes) {
        this.causes = causes;
    }
}
