package com.rsa.ims.authn.impl;

/**
 * Ldap specialized version of Helper for password related access to registries
 * 
 */
public final class LDAPPasswordRegistryHelper extends PasswordRegistryHelperImplBase {

	/**
	 * Always returns null for now.
	 */
	@Override
	public byte[] extractSaltFromPassword(String source) {
		// todo: need to extract from password that was encrypted with SSA
		// password hashing
		return null;
	}
	
}
