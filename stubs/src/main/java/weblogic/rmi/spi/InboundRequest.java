/*
 * Stand-in for weblogic.rmi.spi.InboundRequest, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.spi;

/**
 * A remote call as the server receives it.
 */
public interface InboundRequest {

    MsgInput getMsgInput();

    /** @return the call's context data, or null */
    Object getContext();
}
