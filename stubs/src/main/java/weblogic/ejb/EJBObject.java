/*
 * Stand-in for weblogic.ejb.EJBObject, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb;

/**
 * WebLogic's remote EJB object.
 */
public interface EJBObject extends javax.ejb.EJBObject {
}
