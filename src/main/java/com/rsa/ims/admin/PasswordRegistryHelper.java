/*
 * Declares registering a password for a principal and extracting salt bytes from a password.
 */
package com.rsa.ims.admin;

public interface PasswordRegistryHelper {
    boolean registerPassword(String password, String username, Principal principal);

    byte[] extractSaltFromPassword(String password);
}
