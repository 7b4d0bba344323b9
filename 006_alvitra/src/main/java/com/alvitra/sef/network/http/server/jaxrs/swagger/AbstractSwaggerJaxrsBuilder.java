/*
 * Builds a Swagger model from the resource classes, title, description and base path a subclass
 * supplies, with the server version in the info. A static block, run once when the class is
 * initialized, puts a FileParam extension at the front of Swagger's global extension chain. That
 * chain is shared by every Reader, so the extension applies to all descriptions built afterwards.
 */
package com.alvitra.sef.network.http.server.jaxrs.swagger;

import io.swagger.jaxrs.Reader;
import io.swagger.jaxrs.ext.AbstractSwaggerExtension;
import io.swagger.jaxrs.ext.SwaggerExtension;
import io.swagger.jaxrs.ext.SwaggerExtensions;
import io.swagger.models.Info;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.FormParameter;
import io.swagger.models.parameters.Parameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reads the annotations of the resources a subclass lists into a Swagger description with its
 * title, description and base path. A {@link FileParam} parameter is described as a file field
 * of the multipart form.
 */
public abstract class AbstractSwaggerJaxrsBuilder implements SwaggerJaxrsBuilder {

    static {
        // Copies the current chain, inserts the file extension at position 0 so that it is
        // consulted before the others, then replaces the global list with the copy.
        List<SwaggerExtension> extensions = new ArrayList<>(SwaggerExtensions.getExtensions());
        extensions.add(0, new FileParamExtension());
        SwaggerExtensions.setExtensions(extensions);
    }

    protected abstract Set<Class<?>> getClasses();

    protected abstract String getTitle();

    protected abstract String getDescription();

    protected abstract String getBasePath();

    @Override
    public Swagger build() {
        Swagger swagger = new Swagger()
                .info(new Info().title(getTitle()).description(getDescription()).version(com.alvitra.sef.network.http.server.Version.getVersion()))
                .basePath(getBasePath());
        // Reader fills the prepared Swagger object, which already carries the info and base path,
        // with the paths read from the classes' annotations.
        return new Reader(swagger).read(getClasses());
    }

    private static class FileParamExtension extends AbstractSwaggerExtension {
        @Override
        public List<Parameter> extractParameters(List<Annotation> annotations, Type type, Set<Type> typesToSkip, Iterator<SwaggerExtension> chain) {
            // The first FileParam on a parameter yields a single form parameter of type file,
            // named by the annotation's value. A parameter without one is passed on to the rest of
            // the chain through the superclass.
            for (Annotation annotation : annotations) {
                if (annotation instanceof FileParam) {
                    return Collections.singletonList(new FormParameter().name(((FileParam) annotation).value()).type("file"));
                }
            }
            return super.extractParameters(annotations, type, typesToSkip, chain);
        }
    }
}
