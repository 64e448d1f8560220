/*
 * Unsatisfiable-request exception whose audit-log failure key is the
 * disabled-authentication-method reason, distinguishing it from other unsatisfiable requests.
 */
package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

public class DisabledAuthenticatorException extends UnsatisfiableRequestException {

    private static final long serialVersionUID = 1824493041353703145L;
    
    public DisabledAuthenticatorException() {
        super();
    }

    public DisabledAuthenticatorException(String msg) {
        super(msg);
    }

    @Override
    public ReasonKey getAuditLogFailureKey() {
        return ReasonKey.AUTHN_METHOD_DISABLED;
    }
}
