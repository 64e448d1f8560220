package com.rsa.ims.authn.impl.nis;

import com.rsa.ims.authn.NISAlgorithm;

/**
 * NIS password matcher for bcrypt (Blowfish) crypt strings.
 *
 */
public class BlowfishMatcher implements NISAlgorithm {

	/**
	 * Rehashes the password with the stored crypt string as the salt source and matches only on
	 * exact string equality of the result.
	 */
	public boolean matches(String password, String cryptString) {

		if (cryptString.equals(Bcrypt.hashpwd(password, cryptString))) {
			return true;
		}
		return false;
	}

}
