/*
 * Stand-in for weblogic.rmi.internal.Stub, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.internal;

import java.io.Serializable;

/**
 * Base of the generated client stubs.
 */
public abstract class Stub implements Serializable {

    private static final long serialVersionUID = 1L;

    private final StubInfo info;

    protected Stub(StubInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + (info.getRemoteRef() == null ? "unbound" : info.getRemoteRef().getObjectID()) + "]";
    }
}
