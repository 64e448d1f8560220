package com.rsa.authmgr.internal.admin.policymgt.util.impl;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.TokenPolicyDalHelper;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;

/**
 * Implements logic to load runtime token policies from DAL.
 */
public class TokenPolicyDalHelperImpl implements TokenPolicyDalHelper {

    // Dependencies.
    private PolicyAccess<TokenPolicy> tokenPolicyAccess;
    private PolicySecurityDomainLinkAccess tokenPolicySecurityDomainLinkAccess;
    private SecurityDomainAdministration securityDomainAdministration;

    /**
     * Finds the token policy to use within a security domain. Looks up the configured value, and if that is null will
     * instead find and return the realm's default token policy ID.
     * 
     * @param securityDomainId ID of the security domain to look up the policy for
     * @return {@link GUID} of the policy to use
     * @throws DataNotFoundException on data not found
     */
    @Override
    public GUID findTokenPolicyUsedBySecurityDomain(GUID securityDomainId) throws DataNotFoundException {
        GUID policyId = this.tokenPolicySecurityDomainLinkAccess.getLinkedPolicyForSecurityDomain(securityDomainId);
        if (policyId == null) {
            SecurityDomain secDomain = this.securityDomainAdministration.trustedLookup(securityDomainId);
            GUID realmId = secDomain.getTopLevelId();
            policyId = this.tokenPolicyAccess.getDefaultPolicyForRealm(realmId).getId();
        }
        return policyId;
    }

    /**
     * Loads the persistent token policy with the specified ID and initializes it for run-time use.
     * 
     * @param tokenPolicyId ID of the token policy to load
     * @return <code>RuntimeTokenPolicy</code> for the specified ID
     * @throws DataNotFoundException on data not found
     */
    @Override
    public RuntimeTokenPolicy loadRuntimePolicy(GUID tokenPolicyId) throws DataNotFoundException {
        // Load the base token policy.
        TokenPolicy tokenPolicy = this.tokenPolicyAccess.lookup(tokenPolicyId);
        // Initialize the policy.
        tokenPolicy.initializeForRuntimeUse();
        return tokenPolicy;
    }
    

    // Dependency setters.

	/**
	 * Sets the token policy DAL access to use.
	 * 
	 * @param tokenPolicyAccess token policy DAL access to use
	 */
	public void setTokenPolicyAccess(PolicyAccess<TokenPolicy> tokenPolicyAccess) {
		this.tokenPolicyAccess = tokenPolicyAccess;
	}

	/**
	 * Sets the token policy to security domain link DAL access to use.
	 * 
	 * @param tokenPolicySecurityDomainLinkAccess
	 */
	public final void setTokenPolicySecurityDomainLinkAccess(
			PolicySecurityDomainLinkAccess tokenPolicySecurityDomainLinkAccess) {
		this.tokenPolicySecurityDomainLinkAccess = tokenPolicySecurityDomainLinkAccess;
	}

	/**
	 * Sets the security domain administration integration to use.
	 * 
	 * @param securityDomainAdministration security domain administration integration to use
	 */
	public final void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration) {
		this.securityDomainAdministration = securityDomainAdministration;
	}

}
