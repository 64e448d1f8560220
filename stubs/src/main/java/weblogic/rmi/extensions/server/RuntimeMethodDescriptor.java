/*
 * Stand-in for weblogic.rmi.extensions.server.RuntimeMethodDescriptor, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.extensions.server;

import java.lang.reflect.Method;

/**
 * Describes a remote method at run time.
 */
public interface RuntimeMethodDescriptor {

    Method getMethod();

    int getTimeOut();
}
