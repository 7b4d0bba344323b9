package com.alvitra.sef.network.http.server.jaxrs;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.glassfish.jersey.server.internal.InternalServerProperties;

/**
 * The authorization filter of the resources marked {@link AuthorizedRequestFilterAnnotation}. No
 * sign-in service runs on this node, so every request passes. A multipart request keeps its body
 * for the resource's own reader: its form parameters are those of the query and the form's fields
 * other than files (the HTTP server keeps a multipart body so that it can be read twice).
 */
@Provider
@AuthorizedRequestFilterAnnotation
public class AuthorizedRequestFilter implements ContainerRequestFilter {

    @Context
    private HttpServletRequest servletRequest;

    @Override
    public void filter(ContainerRequestContext request) throws IOException {
        if (MediaType.MULTIPART_FORM_DATA_TYPE.isCompatible(request.getMediaType())) {
            Form form = new Form(new javax.ws.rs.core.MultivaluedHashMap<>(request.getUriInfo().getQueryParameters()));
            try {
                for (FileItemIterator items = new ServletFileUpload().getItemIterator(servletRequest); items.hasNext(); ) {
                    FileItemStream item = items.next();
                    if (item.isFormField()) {
                        form.param(item.getFieldName(), Streams.asString(item.openStream(), "UTF-8"));
                    }
                }
            } catch (FileUploadException exception) {
                throw new IOException(exception);
            }
            request.setProperty(InternalServerProperties.FORM_DECODED_PROPERTY, form);
        }
    }
}
