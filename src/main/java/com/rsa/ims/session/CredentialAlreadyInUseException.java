package com.rsa.ims.session;

/**
 * This exception is thrown when an attempt is made to associate a principal with a session when
 * its credential is already associated with an existing session.
 * 
 * @published 
 */
public class CredentialAlreadyInUseException extends Exception
{

	/**
	 * Fixed so serialized instances of this exception stay readable across builds.
	 */
	private static final long serialVersionUID = 3334929437388981591L;

}
