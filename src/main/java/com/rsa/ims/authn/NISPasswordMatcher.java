package com.rsa.ims.authn;

/**
 * NISPasswordMatcher interface. If a NISPasswordMatcher can "match" the
 * password, then we conclude that the password matches.
 */
public interface NISPasswordMatcher {
	/**
	 * True only if the password matches the stored hash; UnsupportedAlgorithmException marks a
	 * hash format it cannot check.
	 */
	public boolean matches(String password, String encryptedPassword)
			throws UnsupportedAlgorithmException;
}
