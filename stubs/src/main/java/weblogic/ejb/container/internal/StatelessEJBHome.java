/*
 * Stand-in for weblogic.ejb.container.internal.StatelessEJBHome, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

import java.rmi.RemoteException;

import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/**
 * Remote home of a stateless session bean.
 */
public abstract class StatelessEJBHome extends BaseEJBObject {

    private final Class<?> ejbObjectClass;

    protected StatelessEJBHome(Class<?> ejbObjectClass) {
        this.ejbObjectClass = ejbObjectClass;
    }

    public Class<?> getEJBObjectClass() {
        return ejbObjectClass;
    }

    protected EJBObject create(MethodDescriptor md) throws Exception {
        throw noContainer();
    }

    protected EJBMetaData getEJBMetaData(MethodDescriptor md) throws RemoteException {
        throw noContainer();
    }

    protected HomeHandle getHomeHandle(MethodDescriptor md) throws RemoteException {
        throw noContainer();
    }

    protected void remove(MethodDescriptor md, Object primaryKey) throws RemoteException, RemoveException {
        throw new RemoveException("a session bean cannot be removed by primary key");
    }

    protected void remove(MethodDescriptor md, Handle handle) throws RemoteException, RemoveException {
        throw noContainer();
    }
}
