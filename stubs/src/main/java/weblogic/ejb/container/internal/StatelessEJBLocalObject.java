/*
 * Stand-in for weblogic.ejb.container.internal.StatelessEJBLocalObject, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

import weblogic.ejb20.interfaces.LocalHandle;

/**
 * Local EJB object of a stateless session bean.
 */
public abstract class StatelessEJBLocalObject extends BaseEJBObject {

    protected void remove(MethodDescriptor md) throws RemoveException {
        throw noContainer();
    }

    protected EJBLocalHome getEJBLocalHome(MethodDescriptor md) {
        throw noContainer();
    }

    protected LocalHandle getLocalHandle(MethodDescriptor md) {
        throw noContainer();
    }

    protected Object getPrimaryKey(MethodDescriptor md) {
        throw new javax.ejb.EJBException("a session bean has no primary key");
    }

    protected boolean isIdentical(MethodDescriptor md, EJBLocalObject other) {
        // Same instance only; EJB deems one stateless home's objects identical.
        return this == other;
    }
}
