package com.rsa.common;

/**
 *  AuditLogFailureException - thrown if the item was not written to the audit log for any reason
 *
 */
public class AuditLogFailureException extends SystemException {

    /* 
     * version id 
     */
    private static final long serialVersionUID = -8411827426028439498L;

    /**
     * Create an AuditLogFailureException
     */
    public AuditLogFailureException()
    {
        super("Failed to write to audit log.");
    }
    
    /** 
     * Create an AuditLogFailureException with an underlying cause 
     * @param cause
     */
    public AuditLogFailureException(Throwable cause)
    {
        // Uses the same fixed text as the no-argument form but keeps the underlying cause for
        // callers to inspect.
        super("Failed to write to audit log.", cause);
    }
}
