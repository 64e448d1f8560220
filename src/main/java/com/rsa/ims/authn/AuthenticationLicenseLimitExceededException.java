/*
 * Reports an exceeded license limit; it overrides getAuditLogFailureKey to return
 * LICENSE_LIMIT_EXCEEDED and has only the default constructor.
 */
package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

public class AuthenticationLicenseLimitExceededException extends AuthenticationLicenseException {
    private static final long serialVersionUID = 3543934833417351101L;

    @Override
    public ReasonKey getAuditLogFailureKey() {
        return ReasonKey.LICENSE_LIMIT_EXCEEDED;
    }
}
