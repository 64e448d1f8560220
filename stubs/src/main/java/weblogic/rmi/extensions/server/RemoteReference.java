/*
 * Stand-in for weblogic.rmi.extensions.server.RemoteReference, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.extensions.server;

import java.lang.reflect.Method;

/**
 * The reference through which a stub calls its remote object.
 */
public interface RemoteReference {

    int getObjectID();

    Object invoke(weblogic.rmi.internal.Stub stub, RuntimeMethodDescriptor descriptor, Object[] args,
            Method method) throws Throwable;
}
