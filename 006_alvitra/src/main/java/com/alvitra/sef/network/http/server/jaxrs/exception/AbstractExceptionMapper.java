package com.alvitra.sef.network.http.server.jaxrs.exception;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Answers a failed REST request with its status and an {@link HttpResourceError} body.
 */
public abstract class AbstractExceptionMapper<E extends Throwable> implements ExceptionMapper<E> {

    /** The HTTP status the exception is answered with. */
    protected abstract int getStatus(E exception);

    @Override
    public Response toResponse(E exception) {
        HttpResourceError error = new HttpResourceError();
        error.setMessage(exception.getMessage());
        error.setCauses(getCauses(exception).toArray(new String[0]));
        return Response.status(getStatus(exception)).entity(error).type(MediaType.APPLICATION_JSON).build();
    }

    /** The messages of the exception's causes, outermost first. */
    public static List<String> getCauses(Throwable exception) {
        List<String> causes = new ArrayList<>();
        for (Throwable cause = exception.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            causes.add(cause.getClass().getName() + ": " + cause.getMessage());
        }
        return causes;
    }
}
