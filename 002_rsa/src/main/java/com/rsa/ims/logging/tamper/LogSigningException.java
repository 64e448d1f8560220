/*
 * Unchecked exception built from a message, a cause, or both, so callers need not declare it.
 */
package com.rsa.ims.logging.tamper;

public class LogSigningException extends RuntimeException {
    private static final long serialVersionUID = 8680566430724888670L;

    public LogSigningException(String s, Throwable cause) {
        super(s, cause);
    }

    public LogSigningException(String s) {
        super(s);
    }

    public LogSigningException(Throwable cause) {
        super(cause);
    }
}
