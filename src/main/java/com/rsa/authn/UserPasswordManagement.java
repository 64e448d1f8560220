package com.rsa.authn;

import com.rsa.command.exception.PasswordPolicyViolationException;
import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationException;

/**
 * Lets a user change his own password, proving the old one first.
 */
public interface UserPasswordManagement {

    /**
     * Changes the password of the user with the given login id.
     *
     * @param identitySourceHint guid of the identity source that holds the user.
     * @param loginuid the user's login id.
     * @param oldPassword the current password.
     * @param newPassword the password to set.
     * @throws AuthenticationException if the old password does not authenticate the user.
     * @throws PasswordPolicyViolationException if the new password breaks the password policy.
     */
    void changePassword(GUID identitySourceHint, String loginuid, String oldPassword, String newPassword)
        throws AuthenticationException, PasswordPolicyViolationException;
}
