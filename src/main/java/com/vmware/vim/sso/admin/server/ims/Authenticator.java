package com.vmware.vim.sso.admin.server.ims;

import com.vmware.vim.sso.PrincipalId;

/**
 * Checks a password against the identity source of the user's domain.
 */
public interface Authenticator {

    /**
     * Authenticates the given user with password. If the user cannot be
     * authenticated, InvalidCredentialsException is thrown.
     * 
     * @param user
     *            User name.
     * @param password
     *            Password.
     * @throws InvalidCredentialsException
     *             if the authentication failed.
     */
    void authenticate(PrincipalId user, char[] password) throws InvalidCredentialsException;
}
