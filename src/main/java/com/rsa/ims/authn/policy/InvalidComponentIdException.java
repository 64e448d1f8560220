package com.rsa.ims.authn.policy;

/**
 * Runtime-policy exception whose only constructor passes a message and message key up, leaving the
 * arguments null.
 */
public class InvalidComponentIdException extends InvalidRuntimePolicyException
{
	
	private static final long serialVersionUID = 1481357701933649313L;

	public InvalidComponentIdException(String msg, String msgKey)
	{
		super(msg, msgKey);
	}
}
