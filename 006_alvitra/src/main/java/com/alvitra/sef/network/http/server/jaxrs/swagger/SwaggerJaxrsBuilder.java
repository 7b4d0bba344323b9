package com.alvitra.sef.network.http.server.jaxrs.swagger;

import io.swagger.models.Swagger;

/**
 * Builds the Swagger description of a set of JAX-RS resources.
 */
public interface SwaggerJaxrsBuilder {
    Swagger build();
}
