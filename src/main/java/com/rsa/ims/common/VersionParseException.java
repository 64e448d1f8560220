package com.rsa.ims.common;

/**
 * Thrown when a version string cannot be parsed into a {@link ProductVersion}.
 */
public class VersionParseException extends Exception {

    private static final long serialVersionUID = 4398036405624577170L;

    public VersionParseException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure as the cause, so its stack trace stays available.
     */
    public VersionParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
