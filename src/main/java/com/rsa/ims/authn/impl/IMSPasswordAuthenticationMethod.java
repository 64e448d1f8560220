package com.rsa.ims.authn.impl;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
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
	protected CheckPasswordResult checkPassword(Principal principal, String passedInPassword) throws AuthenticationException {

		// The stored value is already salted and hashed; compare hashes the given password with the
		// stored salt, whose size the principal's identity source sets, before comparing.
		String principalPassword = principal.getPassword();     
		// The principal's identity source must resolve, since its result is dereferenced without a
		// null check.
		IdentitySource identitySource = getAuthenticationObjectLocator().locateIdentitySource(principal.getIdentitySource());
		// A false from compare becomes FAILED; this method produces no other result code.
		return this.getPasswordHandler().compare(passedInPassword, principalPassword, identitySource.getSaltSize())
				? CheckPasswordResult.SUCCESS : CheckPasswordResult.FAILED;
	}
}
