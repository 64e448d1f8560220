package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationException;

/**
 * PolicyLocator
 * 
 * Provides the means to find and retrieve policies from the component store
 * relative to a realm.
 */
public interface PolicyLocator 
{
    /**
     * Method to reload a given realm's built-in authentication policy.
     * This method operates directly on the built-in policy's database
     * representation.
     * 
     * @param realmGuid  GUID of realm whose policy must be refreshed
     * @return RuntimePolicyBase runtime built-in policy object
     */
    public RuntimePolicyBase refreshRuntimePolicy(GUID realmGuid) 
            throws AuthenticationException, InvalidRuntimePolicyException;

    /**
     * Method to reload the given realm's built-in active authentication policy,
     * accessing the database via a given security domain.
     * 
     * @param realmGuid     object guid of realm whose policy must be refreshed.
     * @return RuntimePolicyBase runtime built-in policy object.
     */
    public RuntimePolicyBase refreshPolicyBySecurityDomain(GUID realmGuid) 
            throws AuthenticationException, InvalidRuntimePolicyException;
}
