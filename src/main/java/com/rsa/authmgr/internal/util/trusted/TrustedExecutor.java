package com.rsa.authmgr.internal.util.trusted;

import com.rsa.security.SecurityContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.PrivilegedExceptionAction;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps a service so that every call made through the wrapper runs as the
 * system (trusted) subject, whoever the caller is.
 */
public final class TrustedExecutor {

    private TrustedExecutor() {
    }

    /**
     * A proxy of the service, over all the interfaces it implements, whose calls
     * run as the system subject; null stays null.
     */
    public static Object trustedCall(final Object service) {
        if (service == null) {
            return null;
        }
        // A set, because Proxy rejects a repeated interface, and a subclass may redeclare one its
        // parent already has.
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        // Walks the superclasses too, since getInterfaces lists only the interfaces a class
        // declares itself.
        for (Class<?> c = service.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        // The service's class loader must see every collected interface. A service that implements
        // none yields a proxy usable only as Object.
        return Proxy.newProxyInstance(service.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
                new InvocationHandler() {
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        try {
                            return SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
                                public Object run() throws Exception {
                                    try {
                                        return method.invoke(service, args);
                                    } catch (InvocationTargetException e) {
                                        // Unwraps the service's checked and runtime exceptions. An
                                        // Error stays wrapped, because run may throw only
                                        // Exception.
                                        if (e.getCause() instanceof Exception) {
                                            throw (Exception) e.getCause();
                                        }
                                        throw e;
                                    }
                                }
                            });
                        } catch (InvocationTargetException e) {
                            // Unwraps what is left, so an Error reaches the caller as the service
                            // threw it.
                            throw e.getCause();
                        }
                    }
                });
    }
}
