package com.rsa.ims.messaging;

/**
 * A FormatException is thrown to indicate that a format error occured serializing data
 * to the service, typically generated from a JMSException.
 */
public class FormatException extends Exception {

    /**
     * Checked, like ProviderException, so every messaging method that can fail on format has to
     * declare it.
     */
    private static final long serialVersionUID = 6305202796441681489L;

    /**
     * Constructs an FormatException with no detail message.  A detail message is a String
     * that describes this particular exception.  
     */
    public FormatException() {
    }

    /**
     * Constructs an FormatException with the specified detail message.  A detail message is a String
     * that describes this particular exception.  
     * @param s The detail message
     */
    public FormatException(String s) {
        super(s);
    }

    /**
     * Constructs a FormatException with the specified detail message and the throwable, which will typically be the underlying cause
     * @param msg  Simple explanation of the error
     * @param t The throwable that caused the format exception
     */
    public FormatException(String msg, Throwable t) {
        // Used to wrap JMS exceptions while keeping them as the cause.
        super(msg, t);
    }
}
