package com.rsa.ims.session;

/**
 * This exception is thrown when a management operation is not permitted. 
 * 
 * @published 
 */
public class ConcurrentSessionException extends Exception
{
	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 3035248223322426643L;
}
