package com.alvitra.sef.network.http.server.authentication.runtime.service;

/**
 * A service of the sign-in framework, working through a data access object of type D.
 */
public interface Service<D> {

    D getDao();
}
