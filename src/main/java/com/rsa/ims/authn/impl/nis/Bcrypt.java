package com.rsa.ims.authn.impl.nis;

import org.mindrot.jbcrypt.BCrypt;

/**
 * OpenBSD bcrypt (Blowfish based) password hashing, as NIS stores "$2a$" passwords.
 * The hashing itself is done by jBCrypt.
 */
final class Bcrypt {

	private Bcrypt() {
	}

	/**
	 * @param password the clear password
	 * @param salt a bcrypt salt, or a whole bcrypt hash whose salt part is used
	 * @return the bcrypt hash of the password with that salt
	 */
	static String hashpwd(String password, String salt) {
		// The salt string carries the cost and variant; jBCrypt throws on a malformed salt.
		return BCrypt.hashpw(password, salt);
	}
}
