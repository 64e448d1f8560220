/*
 * Stand-in for weblogic.application.ApplicationException, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.application;

/**
 * Failure of an application lifecycle step.
 */
public class ApplicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
