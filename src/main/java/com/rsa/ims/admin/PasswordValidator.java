/*
 * Declares password policy checks for a new user, by identity source and realm, or for an existing
 * user, by principal, source and last-change date. Each check returns a PolicyEvaluationResponse.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;

import java.util.Date;

public interface PasswordValidator {
    PolicyEvaluationResponse adminCheckPasswordPolicyNewUser(GUID identitySourceGuid, GUID realmGuid, String password, boolean flag);

    PolicyEvaluationResponse adminCheckPasswordPolicyExistingUser(GUID principalGuid, GUID identitySourceGuid, String password, Date lastChanged, boolean flag);

    /**
     * As above, for a password that is stored hashed with the given salt size.
     */
    PolicyEvaluationResponse adminCheckPasswordPolicyNewUser(GUID identitySourceGuid, GUID realmGuid, String password, boolean flag, int saltSize);

    /**
     * Salt-size counterpart of the existing-user check above.
     */
    PolicyEvaluationResponse adminCheckPasswordPolicyExistingUser(GUID principalGuid, GUID identitySourceGuid, String password, Date lastChanged, boolean flag, int saltSize);
}
