/*
 * Stand-in for org.mb.listeners.GenListenerManager, an outside library that no registry serves.
 * Only the members its callers use: a list of listeners of one interface and a proxy of that
 * interface that hands each call on to every listener, in the order they were added.
 */
package org.mb.listeners;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GenListenerManager<T> {

	private final List<T> listeners = new CopyOnWriteArrayList<T>();

	private final T proxy;

	public GenListenerManager(Class<T> type) {
		proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					public Object invoke(Object p, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class)
							return method.invoke(GenListenerManager.this, args);
						for (T listener : listeners) {
							try {
								method.invoke(listener, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						}
						return null;
					}
				}));
	}

	public T getProxy() {
		return proxy;
	}

	public void addListener(T listener) throws IllegalArgumentException {
		if (listener == null)
			throw new IllegalArgumentException("listener is null");
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(T listener) throws IllegalArgumentException {
		if (listener == null)
			throw new IllegalArgumentException("listener is null");
		listeners.remove(listener);
	}
}
