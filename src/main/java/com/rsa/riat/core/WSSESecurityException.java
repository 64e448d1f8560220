/*
 * CoreException that also holds an optional WS-Security error code. getWSSESecurityFaultCode
 * returns that code, or "InvalidSecurity" when none was given. None of its constructors sets the
 * inherited WS-Trust code, so getWSTrustFaultCode yields "RequestFailed".
 */
package com.rsa.riat.core;

public class WSSESecurityException extends CoreException {
    private static final long serialVersionUID = 4902275764768107988L;

    /**
     * Null unless a constructor received a code.
     */
    private final String wsseErrorCode;

    public WSSESecurityException(String msg, String msgKey) {
        super(msg, msgKey);
        wsseErrorCode = null;
    }

    public WSSESecurityException(String msg, String msgKey, String wsseErrorCode) {
        super(msg, msgKey);
        this.wsseErrorCode = wsseErrorCode;
    }

    public WSSESecurityException(String msg, String msgKey, String wsseErrorCode, Throwable cause,
                                 Object... params) {
        super(msg, msgKey, cause, params);
        this.wsseErrorCode = wsseErrorCode;
    }

    public String getWSSESecurityFaultCode() {
        if (wsseErrorCode != null) {
            return wsseErrorCode;
        }
        return "InvalidSecurity";
    }
}
