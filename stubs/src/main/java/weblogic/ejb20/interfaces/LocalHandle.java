/*
 * Stand-in for weblogic.ejb20.interfaces.LocalHandle, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb20.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Handle of a local EJB object.
 */
public interface LocalHandle {

    EJBLocalObject getEJBLocalObject();
}
