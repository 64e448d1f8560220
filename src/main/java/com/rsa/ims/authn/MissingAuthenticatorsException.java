/*
 * Unsatisfiable-request exception whose audit-log failure key is the missing-authenticators
 * reason, distinguishing it from other unsatisfiable requests.
 */
package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

public class MissingAuthenticatorsException extends
        UnsatisfiableRequestException {

	private static final long serialVersionUID = -5294625745485335515L;

	public MissingAuthenticatorsException() {
        super();
    }

    public MissingAuthenticatorsException(String msg) {
        super(msg);
    }

    @Override
    public ReasonKey getAuditLogFailureKey() {
        return ReasonKey.AUTHN_MISSING_AUTHENTICATORS;
    }
}
