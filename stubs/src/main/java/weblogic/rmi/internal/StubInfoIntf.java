/*
 * Stand-in for weblogic.rmi.internal.StubInfoIntf, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.internal;

/**
 * Implemented by stubs: what they were made from.
 */
public interface StubInfoIntf {

    StubInfo getStubInfo();
}
