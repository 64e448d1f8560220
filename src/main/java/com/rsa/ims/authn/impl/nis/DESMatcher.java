package com.rsa.ims.authn.impl.nis;

import com.rsa.ims.authn.NISAlgorithm;
import com.rsa.ims.authn.UnsupportedAlgorithmException;

/**
 * NIS password matcher for traditional DES crypt strings.
 *
 */
public class DESMatcher implements NISAlgorithm  {

	/**
	 * Determine if the userPassword matches the pattern encoded in cryptString.
	 * The first two characters of cryptString are used as the salt.
	 * @param userPassword
	 * @param cryptString
	 * @return true if the password matches
	 */
	public boolean matches(String userPassword, String cryptString)
	throws UnsupportedAlgorithmException {
		// The first two characters are the salt, so a cryptString shorter than two characters
		// throws StringIndexOutOfBoundsException.
		String saltString = cryptString.substring(0, 2);
		// A match needs the whole recomputed crypt string, salt included, to equal the stored one.
		return (cryptString.equals(Crypt.crypt(saltString, userPassword)) ? true : false);
	}
}
