/*
 * Stand-in for weblogic.ejb.container.internal.StatelessEJBLocalHome, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

import weblogic.ejb20.interfaces.LocalHomeHandle;

/**
 * Local home of a stateless session bean.
 */
public abstract class StatelessEJBLocalHome extends BaseEJBObject {

    private final Class<?> ejbLocalObjectClass;

    protected StatelessEJBLocalHome(Class<?> ejbLocalObjectClass) {
        this.ejbLocalObjectClass = ejbLocalObjectClass;
    }

    public Class<?> getEJBLocalObjectClass() {
        return ejbLocalObjectClass;
    }

    protected EJBLocalObject create(MethodDescriptor md) throws Exception {
        throw noContainer();
    }

    protected LocalHomeHandle getLocalHomeHandle(MethodDescriptor md) {
        throw noContainer();
    }

    protected void remove(MethodDescriptor md, Object primaryKey) throws RemoveException {
        throw new RemoveException("a session bean cannot be removed by primary key");
    }
}
