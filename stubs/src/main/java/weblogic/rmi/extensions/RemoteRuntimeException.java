/*
 * Stand-in for weblogic.rmi.extensions.RemoteRuntimeException, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.extensions;

/**
 * An unexpected failure of a remote call.
 */
public class RemoteRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RemoteRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
