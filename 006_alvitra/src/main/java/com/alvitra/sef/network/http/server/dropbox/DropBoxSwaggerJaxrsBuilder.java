/*
 * Supplies the Swagger metadata for the drop box API: DropBoxResource as the only documented
 * class, a title, a description and the base path "/dropbox".
 */
package com.alvitra.sef.network.http.server.dropbox;

import com.alvitra.sef.network.http.server.jaxrs.swagger.AbstractSwaggerJaxrsBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DropBoxSwaggerJaxrsBuilder extends AbstractSwaggerJaxrsBuilder {

    @Override
    protected Set<Class<?>> getClasses() {
        // Builds a new set on each call, so callers cannot change the builder's class list.
        return new HashSet<>(Arrays.asList(new Class<?>[]{
                DropBoxResource.class
        }));
    }

    @Override
    protected String getTitle() {
        return "AlviTra DropBox";
    }

    @Override
    protected String getDescription() {
        return "AlviTra REST API for DropBox.";
    }

    @Override
    protected String getBasePath() {
        return "/dropbox";
    }
}
