/*
 * Stand-in for weblogic.ejb20.interfaces.RemoteHome, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb20.interfaces;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Container calls on a remote home.
 */
public interface RemoteHome {

    EJBObject allocateEJBObject() throws RemoteException;

    EJBObject allocateEJBObject(Object primaryKey) throws RemoteException;

    String getIsIdenticalKey() throws RemoteException;

    void undeploy() throws RemoteException;

    boolean usesBeanManagedTx() throws RemoteException;
}
