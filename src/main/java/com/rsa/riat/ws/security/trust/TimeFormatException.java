/*
 * Reports a time value that failed to parse as an InvalidRequest fault, carrying the expected
 * format and the parse failure.
 */
package com.rsa.riat.ws.security.trust;

import com.rsa.riat.core.STSMessageKey;

public class TimeFormatException extends WSTrustException {

    private static final long serialVersionUID = 5545437172038388906L;

    public TimeFormatException(String timeFormat, Throwable cause) {
        super("Time format error. Expected time format: " + timeFormat, STSMessageKey.TIME_FORMAT_ERROR, "InvalidRequest",
                cause, timeFormat);
    }
}
