package com.rsa.ims.authn.impl;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationException;

/**
 * A specialized Authenticator that performs password authentication against an IMS store.
 *  
 * 
 */
public class IMSPasswordAuthenticationMethod extends PasswordAuthenticationMethod {
	/**
	 * Compare the passed in password with the already salted and hashed one in the database. Use the handler to do the
	 * hashing.
	 * 
	 * @see com.rsa.ims.authn.impl.PasswordAuthenticationMethod#checkPassword(com.rsa.ims.admin.Principal,
	 *      java.lang.String)
	 */
	@Override
	protected boolean checkPassword(Principal principal, String passedInPassword) throws AuthenticationException {

		// The stored value is already salted and hashed; hashAndCompare hashes the given password
		// with the key manager before comparing.
		String principalPassword = principal.getPassword();     
		return this.getPasswordHandler().hashAndCompare(passedInPassword, principalPassword, getKeyManager());
	}
}
