package com.alvitra.sef.network.http.server.jaxrs.swagger;

import java.util.function.Function;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.model.Parameter;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.spi.internal.ValueParamProvider;

/**
 * A {@link FileParam} parameter only documents its multipart field: it is passed as null, and the
 * request body is left for the resource's own multipart reader.
 */
public class FileParamProvider implements ValueParamProvider {

    @Override
    public Function<ContainerRequest, ?> getValueProvider(Parameter parameter) {
        return parameter.isAnnotationPresent(FileParam.class) ? request -> null : null;
    }

    @Override
    public PriorityType getPriority() {
        return Priority.HIGH;
    }

    /** Registers the provider with the resource configuration. */
    public static AbstractBinder binder() {
        return new AbstractBinder() {
            @Override
            protected void configure() {
                bind(new FileParamProvider()).to(ValueParamProvider.class);
            }
        };
    }
}
