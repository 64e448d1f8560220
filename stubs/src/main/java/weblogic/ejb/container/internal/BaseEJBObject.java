/*
 * Part of the stand-in for the WebLogic application server API, which Maven
 * Central does not serve: the invocation steps shared by the EJB object and
 * home stand-ins of this package. No WebLogic server runs.
 */
package weblogic.ejb.container.internal;

import javax.ejb.EJBException;

/**
 * Invocation steps shared by the EJB object and home stand-ins. Beans are
 * pooled and transactions run by a WebLogic server; without one, an
 * invocation is refused.
 */
public abstract class BaseEJBObject {

    protected static EJBException noContainer() {
        return new EJBException("no WebLogic EJB container runs in this process");
    }

    protected InvocationWrapper preInvoke(MethodDescriptor md, EJBContextHandler handler) {
        throw noContainer();
    }

    /**
     * @return whether the call should be retried in a new transaction: never here
     */
    protected boolean postInvokeTxRetry(InvocationWrapper wrapper, Throwable t) throws Exception {
        return false;
    }

    /**
     * Ends the invocation: rethrows what the bean threw.
     */
    protected void postInvokeCleanup(InvocationWrapper wrapper, Throwable t) throws Exception {
        if (t instanceof Exception) {
            throw (Exception) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t != null) {
            throw new EJBException(t.toString());
        }
    }

    public void operationsComplete() {
    }
}
