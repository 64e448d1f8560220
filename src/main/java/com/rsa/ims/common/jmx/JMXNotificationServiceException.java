package com.rsa.ims.common.jmx;

/**
 * A generic checked exception.
 * This exception covers all the different issues that a
 * {@link JMXNotificationService} could encounter while
 * registering a listener.
 */
public class JMXNotificationServiceException extends Exception {

    /**
     * The exception is checked, so callers of addListener must handle registration failures.
     */
    private static final long serialVersionUID = 6913481300836796116L;

    public JMXNotificationServiceException(String msg) {
        super(msg);
    }

    public JMXNotificationServiceException(String msg, Throwable e) {
        super(msg, e);
    }
}
