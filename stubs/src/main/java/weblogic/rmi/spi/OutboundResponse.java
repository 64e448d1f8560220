/*
 * Stand-in for weblogic.rmi.spi.OutboundResponse, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.spi;

/**
 * The server's answer to a remote call.
 */
public interface OutboundResponse {

    MsgOutput getMsgOutput();

    void setContext(Object context);
}
