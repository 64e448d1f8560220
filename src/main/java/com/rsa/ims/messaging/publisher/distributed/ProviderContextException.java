/*
 * Checked exception whose three constructors take nothing, a message, or a message and a cause,
 * and pass them straight to Exception.
 */
package com.rsa.ims.messaging.publisher.distributed;

public class ProviderContextException extends Exception {

    private static final long serialVersionUID = 5909154642578377647L;

    public ProviderContextException() {
        super();
    }

    public ProviderContextException(String message) {
        super(message);
    }

    public ProviderContextException(String message, Throwable cause) {
        super(message, cause);
    }


}
