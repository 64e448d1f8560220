package com.rsa.ims.security.utils;

/**
 * Traditional Unix crypt(3) (DES based, two-character salt), as used by {CRYPT} passwords.
 * The hashing itself is done by commons-codec.
 */
final class UnixCrypt {

    private UnixCrypt() {
    }

    /**
     * Hashes a password with a random salt.
     *
     * @return the 13-character crypt value, salt first
     */
    static String crypt(String password) {
        // Commons-codec picks the salt at random, so two calls for the same password almost always
        // give different values.
        return org.apache.commons.codec.digest.UnixCrypt.crypt(password);
    }

    /**
     * @param encrypted a crypt value, whose first two characters are its salt
     * @param password the clear password
     * @return whether the password hashes to the crypt value
     */
    static boolean matches(String encrypted, String password) {
        // With fewer than two characters there is no salt to reuse, so the value never matches.
        // Null input returns false instead of throwing.
        if (encrypted == null || encrypted.length() < 2 || password == null) {
            return false;
        }
        // Hashing again with the stored salt gives the stored value back only for the same
        // password.
        return encrypted.equals(org.apache.commons.codec.digest.UnixCrypt.crypt(password, encrypted.substring(0, 2)));
    }
}
