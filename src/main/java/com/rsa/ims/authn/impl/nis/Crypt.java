package com.rsa.ims.authn.impl.nis;

/**
 * Traditional Unix crypt(3) (DES based, two-character salt), as NIS stores passwords.
 * The hashing itself is done by commons-codec.
 */
final class Crypt {

	private Crypt() {
	}

	/**
	 * @param salt the two-character salt
	 * @param password the clear password
	 * @return the 13-character crypt value, salt first
	 */
	static String crypt(String salt, String password) {
		// commons-codec takes the password first, the reverse of this method's parameter order.
		return org.apache.commons.codec.digest.UnixCrypt.crypt(password, salt);
	}
}
