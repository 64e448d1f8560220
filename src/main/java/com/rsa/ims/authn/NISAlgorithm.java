package com.rsa.ims.authn;

/**
 * NISAlgorithm interface. If a NISAlgorithm can "match" the
 * password, then we conclude that the password matches.
 */
public interface NISAlgorithm {
	/**
	 * Throws UnsupportedAlgorithmException when the hash format is not one it handles.
	 */
	public boolean matches(String password, String encryptedPassword)
			throws UnsupportedAlgorithmException;
}
