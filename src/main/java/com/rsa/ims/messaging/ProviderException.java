package com.rsa.ims.messaging;

/**
 * ProviderException is an exception type that we use to wrap provider-specific exception types that may be
 * genereated by JMS providers.
 */
public class ProviderException extends Exception {

    /**
     * Kept apart from FormatException so callers can tell a failing provider from a malformed
     * message.
     */
    private static final long serialVersionUID = -7390211211210423082L;

    /**
     * Constructs a ProviderException with no detail message
     */
    public ProviderException(){

    }

    /**
        * Constructs a ProviderException with the specified detail message
     * @param msg the detail message
     */
    public ProviderException(String msg) {
        super(msg);
    }

    /**
        * Constructs a ProviderException with the specified detail message and the throwable which
     * will typically be the underlying cause.
     * @param msg the detail message
     * @param t the throwable that has the underlying cause
     */
    public ProviderException(String msg, Throwable t) {
        // The cause is typically a JMSException or IOException, as wrapped in MACUtil.
        super(msg, t);
    }

}
