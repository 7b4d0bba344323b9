/*
 * Serves the drop box Swagger document at swagger.json or swagger.yaml; the path regex allows only
 * those two types. A new builder is created on each call.
 */
package com.alvitra.sef.network.http.server.dropbox;

import com.alvitra.sef.network.http.server.jaxrs.swagger.AbstractSwaggerResource;
import com.alvitra.sef.network.http.server.jaxrs.swagger.SwaggerJaxrsBuilder;

import javax.ws.rs.Path;

@Path("/swagger.{type:json|yaml}")
public class DropBoxSwaggerResource extends AbstractSwaggerResource {

    @Override
    protected SwaggerJaxrsBuilder getSwaggerJaxrsBuilder() {
        return new DropBoxSwaggerJaxrsBuilder();
    }
}
