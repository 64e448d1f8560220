package com.rsa.authmgr.internal.admin.policymgt.util.impl;

import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyAccess;
import com.rsa.authmgr.internal.admin.policymgt.dal.PolicySecurityDomainLinkAccess;
import com.rsa.authmgr.internal.admin.policymgt.util.OfflineAuthnPolicyDalHelper;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;

/**
 * Implements logic to load <code>OfflineAuthnPolicy</code> instances from DAL.
 */
public class OfflineAuthnPolicyDalHelperImpl implements OfflineAuthnPolicyDalHelper {

    // Dependencies.
    private PolicyAccess<OfflineAuthnPolicy> offlineAuthnPolicyAccess;
    private PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess;
    private SecurityDomainAdministration securityDomainAdministration;

	@Override
	public GUID findOfflineAuthnPolicyUsedBySecurityDomain(GUID securityDomainId) throws DataNotFoundException {
        GUID policyId = this.policySecurityDomainLinkAccess.getLinkedPolicyForSecurityDomain(securityDomainId);
        if (policyId == null) {
            SecurityDomain secDomain = this.securityDomainAdministration.trustedLookup(securityDomainId);
            GUID realmId = secDomain.getTopLevelId();
            policyId = this.offlineAuthnPolicyAccess.getDefaultPolicyForRealm(realmId).getId();
        }
        return policyId;
	}

	@Override
	public OfflineAuthnPolicy loadOfflineAuthnPolicy(GUID policyId) throws DataNotFoundException {
		return this.offlineAuthnPolicyAccess.lookup(policyId);
	}

	// Dependency setters.
	
	/**
	 * Sets the offline authentication policy DAL access to use.
	 * 
	 * @param offlineAuthnPolicyAccess offlineAuthnPolicy DAL access to use
	 */
	public void setOfflineAuthnPolicyAccess(PolicyAccess<OfflineAuthnPolicy> offlineAuthnPolicyAccess) {
		this.offlineAuthnPolicyAccess = offlineAuthnPolicyAccess;
	}

	/**
	 * Sets the offline authentication policy to security domain link DAL access to use.
	 * 
	 * @param policySecurityDomainLinkAccess policy to security domain link DAL access to use
	 */
	public final void setOfflineAuthnPolicySecurityDomainLinkAccess(
			PolicySecurityDomainLinkAccess policySecurityDomainLinkAccess) {
		this.policySecurityDomainLinkAccess = policySecurityDomainLinkAccess;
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
