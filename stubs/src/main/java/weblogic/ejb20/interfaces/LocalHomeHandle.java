/*
 * Stand-in for weblogic.ejb20.interfaces.LocalHomeHandle, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb20.interfaces;

import javax.ejb.EJBLocalHome;

/**
 * Handle of a local home.
 */
public interface LocalHomeHandle {

    EJBLocalHome getEJBLocalHome();
}
