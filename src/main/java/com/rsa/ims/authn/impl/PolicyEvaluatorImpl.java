/*
 * Answers password policy questions for a security domain. It resolves that domain's runtime
 * password policy from the authentication cache and delegates to the policy's satisfaction,
 * history-size, record-change and change-required checks. Existing-user checks also load the
 * principal's ordered password history from the store and pass it converted to a DTO. New-user
 * checks pass no history and no expiry date. Overloads without a salt size pass 0.
 */
package com.rsa.ims.authn.impl;

import com.rsa.authn.data.PasswordHistoryDTO;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.PolicyEvaluator;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.dal.PasswordHistoryAccess;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.security.keymanager.KeyManager;

import java.util.Date;

/**
 * Implementation of the {@link PolicyEvaluator} interface allows assessment of whether password meets the requirements
 * of the applicable policy, first locates the correct policy domain object using the {@link AuthenticationCache}.
 *
 */

public class PolicyEvaluatorImpl implements PolicyEvaluator
{
	private AuthenticationCache authenticationCache;
	private KeyManager keyManager;
	private PasswordHistoryAccess passwordHistoryAccess;

	public PolicyEvaluationResponse adminCheckPasswordPolicyNewUser(GUID securityDomainId, GUID principalId,
			String password, boolean generate)
	{
		// A new user has no password history, so the salt size of its identity source is not used.
		return adminCheckPasswordPolicyNewUser(securityDomainId, principalId, password, generate, 0);
	}

	/**
	 * The principal GUID is reduced to its id string, or null when no principal is given. Expiry
	 * date and history are null because a new user has neither.
	 */
	public PolicyEvaluationResponse adminCheckPasswordPolicyNewUser(GUID securityDomainId, GUID principalId,
			String password, boolean generate, int saltSize)
	{
		RuntimePasswordPolicy policy = this.getRuntimePolicy(securityDomainId);

		String uid = null;
		if (principalId != null)
		{
			uid = principalId.getId();
		}

		return policy.isPolicySatisfied(uid, password, null, generate, null, saltSize);
	}

	public PolicyEvaluationResponse adminCheckPasswordPolicyExistingUser(GUID securityDomainId, GUID principalId,
			String password, Date expiryDate, boolean generate)
	{
		// Delegates with a salt size of 0.
		return adminCheckPasswordPolicyExistingUser(securityDomainId, principalId, password, expiryDate, generate, 0);
	}

	public PolicyEvaluationResponse adminCheckPasswordPolicyExistingUser(GUID securityDomainId, GUID principalId,
			String password, Date expiryDate, boolean generate, int saltSize)
	{
		// History is read before the policy is resolved; a null history is passed on as null
		// rather than converted.
		PasswordHistory history = passwordHistoryAccess.getOrderedHistory(principalId);

		String uid = null;
		if (principalId != null)
		{
			uid = principalId.getId();
		}
		RuntimePasswordPolicy policy = this.getRuntimePolicy(securityDomainId);

		return policy.isPolicySatisfied(uid, password, expiryDate, generate,
				(history == null) ? null : PasswordHistoryConverter.convertToBizDTO(history), saltSize);
	}

	/**
	 * The caller supplies the policy and history directly, and the generate flag is fixed at true,
	 * unlike the admin checks above.
	 */
	public PolicyEvaluationResponse isPasswordPolicySatisfiedAdminTriggered(RuntimePasswordPolicy policy,
			String userName, String password, Date expiryDate, PasswordHistoryDTO history, int saltSize)
	{
		return policy.isPolicySatisfied(userName, password, expiryDate, true, history, saltSize);
	}

	public int getMaxHistorySize(RuntimePasswordPolicy policy)
	{
		return policy.getHistorySize();
	}

	public boolean mustRecordPasswordChange(RuntimePasswordPolicy policy)
	{
		return policy.mustRecordPasswordChange();
	}

	public boolean isPasswordChangeRequired(GUID securityDomainId, Date expiryDate)
	{
		RuntimePasswordPolicy policy = this.getRuntimePolicy(securityDomainId);
		return policy.isPasswordChangeRequired(expiryDate);
	}

	/**
	 * Any AuthenticationException from the cache becomes an unchecked SystemException naming the
	 * domain id. Whatever the cache returns, including null, is passed back unchanged.
	 */
	public RuntimePasswordPolicy getRuntimePolicy(GUID securityDomainId)
	{
		RuntimePasswordPolicy passwordPolicy = null;

		try
		{
			passwordPolicy = authenticationCache.locatePasswordPolicyBySecurityDomain(securityDomainId);
		}
		catch (AuthenticationException e)
		{
			throw new SystemException("Could not retrieve password policy for security domain with id: "
					+ securityDomainId, e);
		}

		return passwordPolicy;
	}

	/**
	 * @param authenticationCache
	 *            The authenticationCache to set.
	 */

	public void setAuthenticationCache(AuthenticationCache authenticationCache)
	{
		this.authenticationCache = authenticationCache;
	}

	/**
	 * @param keyManager
	 *            The keyManager to set.
	 */
	public void setKeyManager(KeyManager keyManager)
	{
		this.keyManager = keyManager;
	}

	/**
	 * @param passwordHistoryAccess
	 *            The passwordHistoryAccess to set.
	 */
	public void setPasswordHistoryAccess(PasswordHistoryAccess passwordHistoryAccess)
	{
		this.passwordHistoryAccess = passwordHistoryAccess;
	}
}
