package com.alvitra.sef.network.http.server.authentication.runtime.service;

import com.alvitra.sef.network.http.server.authentication.runtime.AuthenticationContext;

/**
 * The base of the sign-in services: the data access object and the authentication context their
 * factory gives them.
 */
public abstract class AbstractService<D> implements Service<D> {
    private D dao;
    private AuthenticationContext authenticationContext;

    @Override
    public D getDao() {
        return dao;
    }

    /** The data access object the factory made for the service's type argument. */
    @SuppressWarnings("unchecked")
    public void setDao(Object dao) {
        this.dao = (D) dao;
    }

    public AuthenticationContext getAuthenticationContext() {
        return authenticationContext;
    }

    public void setAuthenticationContext(AuthenticationContext authenticationContext) {
        this.authenticationContext = authenticationContext;
    }
}
