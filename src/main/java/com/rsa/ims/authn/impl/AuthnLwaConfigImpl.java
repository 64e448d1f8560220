package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthnLwaConfig;

/**
 * Holds the GUID of the policy protecting the console, which policy administration uses to block
 * direct access to that policy.
 */
public class AuthnLwaConfigImpl implements AuthnLwaConfig {

    private GUID guid;
    private GUID policyGuid;

    /**
     * Gets the guid.
     * 
     * @return the guid
     */
    public GUID getGuid() {
        return guid;
    }
    /**
     * Sets the guid.
     * 
     * @param guid the new guid
     * 
     * @see com.rsa.ims.authn.AuthnLwaConfig#setGuid(com.rsa.common.GUID)
     */
    public void setGuid( GUID guid ) {
        this.guid = guid;
    }
    /**
     * Gets the authentication policy guid.
     * 
     * @return the authentication policy guid
     */
    public GUID getAuthenticationPolicyGuid() {
        return policyGuid;
    }
    /**
     * Sets the authentication policy guid.
     * 
     * @param policyGuid the new authentication policy guid
     * 
     * @see com.rsa.ims.authn.AuthnLwaConfig#setAuthenticationPolicyGuid(com.rsa.common.GUID)
     */
    public void setAuthenticationPolicyGuid( GUID policyGuid ) {
        this.policyGuid = policyGuid;
    }

}
