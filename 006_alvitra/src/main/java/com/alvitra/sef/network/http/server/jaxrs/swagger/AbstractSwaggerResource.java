package com.alvitra.sef.network.http.server.jaxrs.swagger;

import io.swagger.util.Json;
import io.swagger.util.Yaml;

import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Serves the Swagger description of a subclass's builder as JSON or YAML, by the {type} of the
 * subclass's path.
 */
public abstract class AbstractSwaggerResource {

    protected abstract SwaggerJaxrsBuilder getSwaggerJaxrsBuilder();

    @GET
    @Produces({ MediaType.APPLICATION_JSON, "application/yaml" })
    public Response getSwagger(@PathParam("type") String type) throws JsonProcessingException {
        if ("yaml".equals(type)) {
            return Response.ok(Yaml.pretty().writeValueAsString(getSwaggerJaxrsBuilder().build()), "application/yaml").build();
        }
        return Response.ok(Json.pretty(getSwaggerJaxrsBuilder().build()), MediaType.APPLICATION_JSON).build();
    }
}
