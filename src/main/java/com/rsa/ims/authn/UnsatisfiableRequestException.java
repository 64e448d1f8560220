package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.ReasonKey;

/**
 * Thrown if parameter returned by a user freeform submission cannot be
 * reconciled with their requirements, ie user provides password that does
 * not meet policy.
 */
public abstract class UnsatisfiableRequestException
    extends Exception
{
	
	private static final long serialVersionUID = -4918835485255231515L;

    /**
     * Leaves the message null; subclasses must still supply the audit reason key.
     */
    public UnsatisfiableRequestException() {}

    /**
	 * @param msg
	 */
	public UnsatisfiableRequestException(String msg) {
		super(msg);
	}

	/**
	 * @return the audit log reason
	 */
	public abstract ReasonKey getAuditLogFailureKey();

	
}
