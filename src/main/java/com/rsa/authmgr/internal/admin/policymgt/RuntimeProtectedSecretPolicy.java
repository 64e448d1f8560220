/*
 * Read-only view of a policy for a protected secret such as a PIN or password. It covers lifetime
 * bounds, length bounds, composition, history and reuse settings, and checks for expiry, staleness
 * and whether a change is allowed.
 */
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

import java.util.Date;

public interface RuntimeProtectedSecretPolicy 
{
	/**
	 * Judges a new secret against the supplied password history for the given party, and honours
	 * the timeout and expiry arguments.
	 */
	public PolicyEvaluationResponse isSatisfied(String newPassword, PasswordHistory passwordHistory, GUID partyId,
			boolean usePolicyTimeout,Date expireTime, PinIndicator pinIndicator);
	
	/** 
	 * 
	 * @return  True if the policy requires the secret to be system generated
	 */
	public boolean isSystemGenerateRequired();
	
	public GUID getDictionaryId();
	
	/**
	 * Paired with getMinLifetime as the upper bound on a secret's lifetime.
	 */
	public long getMaxLifetime();
	
	public long getMinLifetime();
	
	public boolean isSecretExpired(Date expiryDate);
	
	public PolicyEvaluationResponse isSecretAllowedToChange(Date expiryDate);
	
	/**
	 * Also takes the realm, the last successful authentication time and the new PIN.
	 */
	public boolean isSecretStale(GUID realmId, Date lastSuccessfulAuth, String newPin);
	
	public boolean isHistoryEnabled();
	
	public int getRequiredHistorySize();
	
	public int getMinLength();
	
	public int getMaxLength();

	public PasswordPolicyCompositionRequirement getCompositionRequirement();
	
	public boolean mustBlockLeadingZeros();
	
	public boolean isRestrictReuse();

	    
}
