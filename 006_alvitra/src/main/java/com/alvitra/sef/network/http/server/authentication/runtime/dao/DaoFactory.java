package com.alvitra.sef.network.http.server.authentication.runtime.dao;

/**
 * Makes the data access objects of the sign-in services.
 */
public interface DaoFactory<T> {

    /** The data access object of the given type. */
    T create(Class<?> daoClass);
}
