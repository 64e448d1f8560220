/*
 * Stand-in for weblogic.t3.srvr.ServerRuntime, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.t3.srvr;

/**
 * The running server. There is none outside WebLogic: its operations are refused.
 */
public final class ServerRuntime {

    private static final ServerRuntime THE_ONE = new ServerRuntime();

    private ServerRuntime() {
    }

    public static ServerRuntime theOne() {
        return THE_ONE;
    }

    public void restartSSLChannels() {
        throw new IllegalStateException("no WebLogic server runs in this process");
    }
}
