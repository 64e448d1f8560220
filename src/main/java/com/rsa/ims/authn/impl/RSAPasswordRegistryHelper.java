/*
 * Gets the salt from a stored password string by having the password handler parse it; a null
 * input returns null without calling the handler.
 */
package com.rsa.ims.authn.impl;

/**
 * A component to get some helper methods
 */
public final class RSAPasswordRegistryHelper extends
        PasswordRegistryHelperImplBase {

    @Override
    public byte[] extractSaltFromPassword(String inputPassword) {
        byte[] salt = null;
        if (inputPassword != null) {
            salt = getPasswordHandler()
                    .getAlgorithmAndPassword(inputPassword).getSalt();
        }
        return salt;
    }

}
