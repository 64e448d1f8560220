/*
 * Carries a localized system error for RADIUS work, optionally tagged with a RadiusFailureCauses
 * value so callers can branch on the reason rather than on the message text. Message, message key,
 * cause and params pass unchanged to LocalizableSystemException.
 */
package com.rsa.authmgr.radius.exception;

import com.rsa.common.LocalizableSystemException;

public class RadiusSystemException extends LocalizableSystemException
{

	private static final long serialVersionUID = 6587542440757922953L;
	/**
	 * Stays null when built through the first two constructors, so callers of getExpectionCauses
	 * must handle null.
	 */
	private RadiusFailureCauses expectionCauses ;

	public RadiusSystemException(
						String message, 
						String messageKey,
						Object... params)
	{
		super(message, messageKey, params);
	}
	
	public RadiusSystemException(
						String message, 
						String messageKey, 
						Throwable cause,
						Object... params) {
		super(message, messageKey, cause, params);	
	}

	public RadiusSystemException(RadiusFailureCauses cause, String message, String messageKey, Object... params)
	{
		super(message, messageKey, params);
		this.expectionCauses = cause;
	}	
	
	/**
	 * Same as the previous constructor, but also keeps e as the underlying cause.
	 */
	public RadiusSystemException(RadiusFailureCauses cause, String message, String messageKey, Throwable e, Object... params)
	{
		super(message, messageKey, e, params);
		this.expectionCauses = cause;
	}

	/**
	 * @return the expectionCauses
	 */
	public RadiusFailureCauses getExpectionCauses() {
		return expectionCauses;
	}

	/**
	 * @param expectionCauses the expectionCauses to set
	 */
	public void setExpectionCauses(RadiusFailureCauses expectionCauses) {
		this.expectionCauses = expectionCauses;
	}
	

	
}
