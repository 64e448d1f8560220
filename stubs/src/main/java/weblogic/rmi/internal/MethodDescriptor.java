/*
 * Stand-in for weblogic.rmi.internal.MethodDescriptor, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;

/**
 * Describes a remote method of a stub.
 */
public class MethodDescriptor implements RuntimeMethodDescriptor {

    private final Method method;
    private final Class<?> remoteInterface;
    private final boolean oneway;
    private final boolean transactional;
    private final boolean idempotent;
    private final boolean idempotentOnHome;
    private final int timeOut;
    private final int objectId;

    public MethodDescriptor(Method method, Class<?> remoteInterface, boolean oneway, boolean transactional,
            boolean idempotent, boolean idempotentOnHome, int timeOut, int objectId) {
        this.method = method;
        this.remoteInterface = remoteInterface;
        this.oneway = oneway;
        this.transactional = transactional;
        this.idempotent = idempotent;
        this.idempotentOnHome = idempotentOnHome;
        this.timeOut = timeOut;
        this.objectId = objectId;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    public Class<?> getRemoteInterface() {
        return remoteInterface;
    }

    public boolean isOneway() {
        return oneway;
    }

    public boolean isTransactional() {
        return transactional;
    }

    public boolean isIdempotent() {
        return idempotent || idempotentOnHome;
    }

    @Override
    public int getTimeOut() {
        return timeOut;
    }

    public int getObjectID() {
        return objectId;
    }
}
