/*
 * Exception that carries a message key and format parameters through LocalizableException, plus an
 * optional WS-Trust fault code.
 */
package com.rsa.riat.core;

import com.rsa.common.LocalizableException;

public class CoreException extends LocalizableException {
    private static final long serialVersionUID = 1255797748447806263L;

    /**
     * Null whenever a constructor without a fault-code argument was used. The getter below fills
     * in the default in that case.
     */
    protected final String wsTrustFaultCode;

    public CoreException(String msg, String msgKey) {
        super(msg, msgKey, new Object[0]);
        wsTrustFaultCode = null ;
    }

    public CoreException(String msg, String msgKey, String wsTrustFaultCode) {
        super(msg, msgKey, new Object[0]);
        this.wsTrustFaultCode = wsTrustFaultCode ;
    }

    public CoreException(String msg, String msgKey, Throwable cause,
                         Object... params) {
        super(msg, msgKey, cause, params);
        wsTrustFaultCode = null ;
    }

    public CoreException(String msg, String msgKey, String wsTrustFaultCode,Throwable cause,
                         Object... params) {
        super(msg, msgKey, cause, params);
        this.wsTrustFaultCode = wsTrustFaultCode ;
    }

    /**
     * Returns the stored code, or "RequestFailed" when it was left null, so callers always get a
     * non-null fault code to report.
     */
    public String getWSTrustFaultCode () {
        if ( null != wsTrustFaultCode ) {
            return wsTrustFaultCode ;
        }
        return "RequestFailed" ;
    }
}
