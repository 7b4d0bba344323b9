package com.alvitra.sef.network.http.server.jaxrs;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.server.internal.InternalServerProperties;

/**
 * The authorization filter of the resources marked {@link AuthorizedRequestFilterAnnotation}. No
 * sign-in service runs on this node, so every request passes. A multipart request keeps its body
 * for the resource's own reader: its form parameters are those of the query.
 */
@Provider
@AuthorizedRequestFilterAnnotation
public class AuthorizedRequestFilter implements ContainerRequestFilter {

    @Override
    public void filter(ContainerRequestContext request) {
        if (MediaType.MULTIPART_FORM_DATA_TYPE.isCompatible(request.getMediaType())) {
            request.setProperty(InternalServerProperties.FORM_DECODED_PROPERTY, new Form(request.getUriInfo().getQueryParameters()));
        }
    }
}
