package com.rsa.authmgr.internal.admin.radius.impl.exception;

/**
 * The Class RadiusReplicationDataAccessException.
 *
 */
public class RadiusReplicationDataAccessException  extends Exception{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -861270366153510696L;
    
    /**
     * Instantiates a new radius replication data access exception.
     *
     * @param msg the msg
     */
    public RadiusReplicationDataAccessException(String msg) {
        // Only the message is kept; no cause is attached, so callers that have an underlying
        // exception should use the two-argument constructor.
        super(msg);
    }

    /**
     * Instantiates a new radius replication data access exception.
     *
     * @param msg the msg
     * @param cause the cause
     */
    public RadiusReplicationDataAccessException(String msg, Throwable cause) {
        // Keeps the underlying failure as the cause so its stack trace survives when this checked
        // exception is rethrown.
        super(msg, cause);
    }
}
