package com.rsa.ims.session;

/**
 * This exception is thrown when a credential is invalid for an operation.
 * 
 * @published 
 */
public class InvalidCredentialException extends Exception
{

	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = -702454150526833174L;

}
