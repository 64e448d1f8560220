package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

/**
 * Thrown when a FROM-style authentication request is received but no
 * authenticators were configured.
 */
public class MissingAuthenticatorsException
    extends UnsatisfiableRequestException
{
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -5294625745485335515L;



    /**
     * Default constructor.
     */
    public MissingAuthenticatorsException()
    {
    }



    /**
     * Detailed constructor
     * 
     * @param msg
     *        detailed message for this exception.
     */
    public MissingAuthenticatorsException(String msg)
    {
        super(msg);
    }

    /**
     * Audit reason recorded when a FROM-style request finds no configured authenticators.
     */
    public ReasonKey getAuditLogFailureKey() {
        return com.rsa.ims.logging.auditsys.ReasonKey.AUTHN_MISSING_AUTHENTICATORS;
    }
}
