/*
 * Reports a missing license feature; its getAuditLogFailureKey override makes audit entries use
 * LICENSE_FEATURE_MISSING. It declares no constructors, so only the default one exists.
 */
package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

public class AuthenticationLicenseFeatureMissingException extends AuthenticationLicenseException {
    private static final long serialVersionUID = 8995020389187611061L;

    @Override
    public ReasonKey getAuditLogFailureKey() {
        return ReasonKey.LICENSE_FEATURE_MISSING;
    }
}
