/*
 * Records a principal's new password in its password history when the runtime password policy of
 * its security domain calls for it, and leaves salt extraction to subclasses. Collaborators arrive
 * through setters. The locator, evaluator, history access and password handler must be set before
 * registerPassword runs, because it uses them without null checks.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PasswordRegistryHelper;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.PolicyEvaluator;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.dal.PasswordHistoryAccess;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;

/**
 * Helper methods for password usage
 *
 *
 */
public abstract class PasswordRegistryHelperImplBase implements PasswordRegistryHelper {
	
	private PasswordHandler passwordHandler;
	private PolicyEvaluator policyEvaluator;
	private AuthenticationObjectLocator authenticationObjectLocator;
	private PasswordHistoryAccess passwordHistoryAccess;
    private KeyManager keyManager;


	/**
	 * Returns false when the security domain or identity source cannot be located or the history
	 * rejects the hash as a duplicate. Otherwise it returns true, including when the policy needs
	 * no record.
	 */
	public boolean registerPassword(String password, String storedPassword, Principal principal) {
        boolean registered = true;
        GUID secDomain;
        try {
            secDomain = this.authenticationObjectLocator.getPrincipalSecurityDomain(principal);
        } catch (AuthenticationException e) {
            return false;
        }
		RuntimePasswordPolicy pwdPolicy = policyEvaluator.getRuntimePolicy(secDomain);
		if (policyEvaluator.mustRecordPasswordChange(pwdPolicy)) {
			// The history is read in order and handed back to addEntry together with the new
			// entry.
			PasswordHistory pwdHistory = passwordHistoryAccess.getOrderedHistory(principal.getGuid());
            // The new password is hashed with a salt of the size the principal's identity source
            // uses, which is the size the history check compares with.
            String hashAlgoName = authenticationObjectLocator.getConfig().getPasswordHistoryHashAlgorithm();
            int saltSize;
            try {
                saltSize = authenticationObjectLocator.locateIdentitySource(principal.getIdentitySource()).getSaltSize();
            } catch (AuthenticationException e) {
                return false;
            }
            String hashedPassword = passwordHandler.encode(password, hashAlgoName, saltSize);
			// addEntry receives the policy's maximum history size along with the new hash. A
			// DuplicateDataException from it turns the result to false instead of propagating.
			int maxSize = policyEvaluator.getMaxHistorySize(pwdPolicy);
			try {
			    passwordHistoryAccess.addEntry(pwdHistory, hashedPassword, maxSize);
			} catch (DuplicateDataException dde) {
                registered = false;
			}
	    }
        return registered;
    }

    /**
     * Each subclass defines how the salt bytes are read out of a stored password string.
     */
    public abstract byte[] extractSaltFromPassword(String password);

    public void setAuthenticationObjectLocator(AuthenticationObjectLocator authenticationObjectLocator) {
        this.authenticationObjectLocator = authenticationObjectLocator;
    }

    public void setPasswordHistoryAccess(PasswordHistoryAccess passwordHistoryAccess) {
		this.passwordHistoryAccess = passwordHistoryAccess;
	}

	public void setPolicyEvaluator(PolicyEvaluator policyEvaluator) {
		this.policyEvaluator = policyEvaluator;
	}


	/**
	 * Lets subclasses use the same handler that registerPassword encodes with.
	 */
	protected PasswordHandler getPasswordHandler() {
		return passwordHandler;
	}
	
	public void setPasswordHandler(PasswordHandler passwordHandler) {
	    this.passwordHandler = passwordHandler;
	}

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }
}
