package com.rsa.tools.common;

import com.rsa.common.SystemException;

/**
 * The Oracle database cannot be reached: its listener (TNS service) does not answer.
 */
public class OracleNotAvailableException extends SystemException {

    private static final long serialVersionUID = 1L;

    /**
     * Only the cause is passed on; this class adds no message of its own.
     */
    public OracleNotAvailableException(Throwable cause) {
        super(cause);
    }
}
