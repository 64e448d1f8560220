/*
 * Unchecked exception for Windows event-log failures; the constructors pass a message, a cause, or
 * both to RuntimeException.
 */
package com.rsa.ims.logging.wineventlog;

public class WinEventLogException extends RuntimeException {

    private static final long serialVersionUID = 8680566430724888670L;

    public WinEventLogException(String message, Throwable cause) {
        super(message, cause);
    }

    public WinEventLogException(String message) {
        super(message);
    }

    public WinEventLogException( Throwable cause ) {
        super( cause ) ;
    }
}
