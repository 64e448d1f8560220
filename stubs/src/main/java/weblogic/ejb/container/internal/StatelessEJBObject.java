/*
 * Stand-in for weblogic.ejb.container.internal.StatelessEJBObject, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * Remote EJB object of a stateless session bean.
 */
public abstract class StatelessEJBObject extends BaseEJBObject {

    protected void remove(MethodDescriptor md) throws RemoteException, RemoveException {
        throw noContainer();
    }

    protected EJBHome getEJBHome(MethodDescriptor md) throws RemoteException {
        throw noContainer();
    }

    protected Handle getHandle(MethodDescriptor md) throws RemoteException {
        throw noContainer();
    }

    protected Object getPrimaryKey(MethodDescriptor md) throws RemoteException {
        throw new RemoteException("a session bean has no primary key");
    }

    protected boolean isIdentical(MethodDescriptor md, EJBObject other) throws RemoteException {
        // Same instance only; EJB deems one stateless home's objects identical.
        return this == other;
    }
}
