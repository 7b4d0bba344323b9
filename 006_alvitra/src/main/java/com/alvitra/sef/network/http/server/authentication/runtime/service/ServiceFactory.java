package com.alvitra.sef.network.http.server.authentication.runtime.service;

/**
 * Makes services of the sign-in framework.
 */
public interface ServiceFactory<S> {

    /** The factory's service. */
    S create();

    /** A service of the given class. */
    <T> T create(Class<T> clazz);
}
