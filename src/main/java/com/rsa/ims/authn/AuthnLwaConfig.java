package com.rsa.ims.authn;

import com.rsa.common.GUID;

/**
 * Authentication Java Webstart configuration object
 *
 */
public interface AuthnLwaConfig {

    /**
     * Gets row's identifier
     * 
     * @return the row's identifier
     */
    public GUID getGuid();

    /**
     * Sets row's identifier
     * 
     * @param guid
     *            The Login webstart configuration row's identifier.
     */
    public void setGuid(GUID guid);

    /**
     * Get if of Authentication Policy applied at Java Webstart
     * 
     * @return the authentication policy guid
     */
    public abstract GUID getAuthenticationPolicyGuid();

    /**
     * Set Authentication policy guid applied for Java Webstart
     * 
     * @param guid
     *            applied at Java Webstart
     */
    public abstract void setAuthenticationPolicyGuid(GUID guid);

}
