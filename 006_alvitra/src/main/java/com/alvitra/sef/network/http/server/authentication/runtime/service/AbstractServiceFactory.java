/*
 * Builds service objects in two steps: a subclass creates the bare instance, then this class gives
 * it a DAO and the shared authentication context. The three setters must run before create(),
 * since create() reads serviceClazz and initialisation calls daoFactory. The DAO class is found by
 * walking the generic type hierarchy of the service's runtime class for the type argument of
 * Service, and that class is passed to the DAO factory.
 */
package com.alvitra.sef.network.http.server.authentication.runtime.service;

import com.alvitra.sef.network.http.server.authentication.runtime.AuthenticationContext;
import com.alvitra.sef.network.http.server.authentication.runtime.dao.DaoFactory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractServiceFactory implements ServiceFactory<AbstractService<?>> {

    private Class<?> serviceClazz;
    private DaoFactory<?> daoFactory;
    private AuthenticationContext authenticationContext;


    public void setServiceClazz(Class<?> serviceClazz) {
        this.serviceClazz = serviceClazz;
    }

    public void setDaoFactory(DaoFactory<?> daoFactory) {
        this.daoFactory = daoFactory;
    }

    public void setAuthenticationContext(AuthenticationContext authenticationContext) {
        this.authenticationContext = authenticationContext;
    }

    @Override
    public AbstractService<?> create() {
        // Uses the class set through setServiceClazz; if that was never called, create(null)
        // reaches the subclass.
        return (AbstractService<?>) create(serviceClazz);
    }

    @Override
    public <T> T create(Class<T> clazz) {
        AbstractService<?> service = doCreateServiceInstance(clazz);
        // Initialisation runs only after instantiation, and the DAO class comes from the runtime
        // class of the created instance, not from the clazz argument.
        doInitServiceInstance(clazz, service);
        return (T) service;
    }

    protected abstract AbstractService<?> doCreateServiceInstance(Type clazz);

    protected void doInitServiceInstance(Type clazz, AbstractService<?> service) {
        service.setDao(daoFactory.create(getDaoClassFromServiceClass(service.getClass())));
        service.setAuthenticationContext(authenticationContext);
    }

    /**
     * Searches the type hierarchy (deep) for the first type argument of the Service interface.
     */
    private Class<?> getDaoClassFromServiceClass(Type type) {

        // Stops on anything that is not a plain Class, such as a parameterized superclass like
        // Base<X> or the null that getGenericSuperclass returns for Object.
        if (!(type instanceof Class<?>)) {
            return null;
        }

        Class<?> clazz = (Class<?>) type;

        if (!Service.class.isAssignableFrom(clazz)) {
            return null;
        }

        for (Type i : clazz.getGenericInterfaces()) {

            if (i instanceof ParameterizedType) {
                ParameterizedType itype = (ParameterizedType) i;

                if (itype.getRawType() == Service.class) {
                    // Takes the first type argument as a Class; for a class declaring implements
                    // Service<UserDao>, this yields UserDao.class.
                    return (Class<?>) itype.getActualTypeArguments()[0];
                }
            }

            // Parameterized interfaces other than Service are skipped, not searched.
            if (!(i instanceof Class<?>)) {
                continue;
            }

            Class<?> result = getDaoClassFromServiceClass((Class<?>) i);

            if (result != null) {
                return result;
            }
        }

        // When no interface leads to Service, the search moves one level up through the
        // superclass.
        return getDaoClassFromServiceClass(clazz.getGenericSuperclass());
    }

}
