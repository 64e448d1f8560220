package com.rsa.ims.logging;

/**
 * RSALogAppender is the interface implemented by RSA appenders. Implemented
 * by classes that log out to a storage facility (typically flat files and
 * databases).
 */

public interface RSALogAppender {

    /**
     * Appenders receive the concrete BasicLogEventDetails, not the empty LogEventDetails
     * interface.
     */
    public void append(BasicLogEventDetails details);
    public void close();
}
