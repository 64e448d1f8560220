/*
 * Signals invalid configuration as a kind of InvalidArgumentException, so handlers that catch that
 * type also catch this one.
 */
package com.rsa.common;

/**
 * Invalid configuration exception.
 */
public class InvalidConfigurationException extends InvalidArgumentException {

	private static final long serialVersionUID = -7740614737812085038L;

	public InvalidConfigurationException( String message, String messagekey, Object[] parms) {
		super(message, messagekey, parms);
	}
}
