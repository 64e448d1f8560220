package com.rsa.ims.session;

/**
 * This exception is thrown when an operation on a session is not valid. 
 * 
 * @published 
 */
public class InvalidSessionException extends Exception
{

	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 3238223275831508858L;

}
