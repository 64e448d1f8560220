package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

/**
 * Thrown when a specific authenticator is requested in a FROM-style authentication request, but that authenticator is currently disabled.
 */
public class DisabledAuthenticatorException
    extends UnsatisfiableRequestException
{
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1824493041353703145L;



    /**
     * Default constructor.
     */
    public DisabledAuthenticatorException()
    {
    }



    /**
     * Detailed constructor
     * 
     * @param msg
     *        detailed message for this exception.
     */
    public DisabledAuthenticatorException(String msg)
    {
        super(msg);
    }

    /**
     * Audit reason recorded when a request fails because the requested authenticator is disabled.
     */
    public ReasonKey getAuditLogFailureKey() {
        return ReasonKey.AUTHN_METHOD_DISABLED;
    }
}
