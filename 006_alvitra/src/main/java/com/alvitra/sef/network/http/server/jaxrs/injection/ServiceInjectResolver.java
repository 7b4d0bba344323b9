/*
 * Fills Jersey fields marked ServiceInject from a fixed set of service objects given to the
 * constructor: resolve picks the first service that is an instance of the field's class. binder()
 * wraps this resolver so that it can be registered with a resource configuration.
 */
package com.alvitra.sef.network.http.server.jaxrs.injection;

import java.lang.reflect.Type;

import javax.ws.rs.core.GenericType;

import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.internal.inject.Injectee;
import org.glassfish.jersey.internal.inject.InjectionResolver;

/**
 * Fills the {@link ServiceInject} fields of the resources with the server's service of the field's type.
 */
public class ServiceInjectResolver implements InjectionResolver<ServiceInject> {
    private final Object[] services;

    public ServiceInjectResolver(Object... services) {
        this.services = services;
    }

    @Override
    public Object resolve(Injectee injectee) {
        Type type = injectee.getRequiredType();
        // Only a required type that is a plain Class can match, so a parameterized type matches
        // nothing. Services are tried in constructor order, and the first match wins; null is
        // returned when none fits.
        for (Object service : services) {
            if (type instanceof Class && ((Class<?>) type).isInstance(service)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public boolean isConstructorParameterIndicator() {
        // Both indicators return false, so the resolver is not applied to constructor or method
        // parameters.
        return false;
    }

    @Override
    public boolean isMethodParameterIndicator() {
        return false;
    }

    @Override
    public Class<ServiceInject> getAnnotation() {
        return ServiceInject.class;
    }

    /** Registers the resolver with the resource configuration. */
    public AbstractBinder binder() {
        ServiceInjectResolver resolver = this;
        return new AbstractBinder() {
            @Override
            protected void configure() {
                bind(resolver).to(new GenericType<InjectionResolver<ServiceInject>>() { });
            }
        };
    }
}
