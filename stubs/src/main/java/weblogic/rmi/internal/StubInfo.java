/*
 * Stand-in for weblogic.rmi.internal.StubInfo, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.internal;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import weblogic.rmi.extensions.server.RemoteReference;

/**
 * What a stub is made from: its remote reference, its interfaces and the
 * time-out of each method (0: none).
 */
public class StubInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient RemoteReference remoteRef;
    private final Class<?>[] interfaces;
    private final Map<String, Integer> timeOuts = new HashMap<String, Integer>();

    public StubInfo(RemoteReference remoteRef, Class<?>[] interfaces) {
        this.remoteRef = remoteRef;
        this.interfaces = interfaces.clone();
    }

    public RemoteReference getRemoteRef() {
        return remoteRef;
    }

    public Class<?>[] getInterfaces() {
        return interfaces.clone();
    }

    public void setTimeOut(Method method, int timeOut) {
        timeOuts.put(method.toString(), Integer.valueOf(timeOut));
    }

    public int getTimeOut(Method method) {
        Integer t = timeOuts.get(method.toString());
        return t == null ? 0 : t.intValue();
    }
}
