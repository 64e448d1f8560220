/*
 * Unchecked exception built from a message, a cause, or both; callers are not required to declare
 * or catch it.
 */
package com.rsa.ims.logging.tamper;

public class LogValidationException extends RuntimeException {
    private static final long serialVersionUID = 6072738775484434546L;

    public LogValidationException(String s, Throwable cause) {
        super(s, cause);
    }

    public LogValidationException(String s) {
        super(s);
    }

    public LogValidationException(Throwable cause) {
        super(cause);
    }
}
