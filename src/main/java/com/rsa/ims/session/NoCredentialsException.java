package com.rsa.ims.session;

/**
 * This exception is thrown when a login attempt does not contain credentials required for 
 * authentication.
 * 
 * @published 
 */
public class NoCredentialsException extends Exception
{

	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 721041794728268544L;

}
