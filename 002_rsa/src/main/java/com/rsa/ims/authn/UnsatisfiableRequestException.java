package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

/**
 * This exception should be thrown if a principal has prematurely cancelled or otherwise demonstrated
 * that they are unwilling to complete an authentication request.
 * 
 */
public abstract class UnsatisfiableRequestException extends Exception
{
    /**
     * Subclasses must supply the audit failure reason through getAuditLogFailureKey.
     */
    public UnsatisfiableRequestException()
    {
        // Intentionally Blank
    }
    
    public UnsatisfiableRequestException(String message)
    {
        super (message);
    }
    
    public abstract ReasonKey getAuditLogFailureKey();
    
}
