/*
 * Stand-in for weblogic.ejb.EJBLocalObject, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb;

/**
 * WebLogic's local EJB object.
 */
public interface EJBLocalObject extends javax.ejb.EJBLocalObject {
}
