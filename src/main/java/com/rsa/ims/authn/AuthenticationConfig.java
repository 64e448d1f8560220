package com.rsa.ims.authn;

import com.rsa.common.GUID;

/*

    Public Interface between the Admin System and the Authentication service.

 */
public interface AuthenticationConfig
{

    public GUID getGuid();
	
	public void setGuid( GUID guid );
	
	/**
	 * This is paired with setLowestMaxExpireAllowed and holds a single long value.
	 */
	public long getLowestMaxExpireAllowed();

    public void setLowestMaxExpireAllowed(long lowestMaxExpireAllowed);
	
	/**
	 * Returns true if multiple principals can have the same login id across identity sources
	 *
	 */

    public boolean isMultiplePrincipalsAllowedAcrossIdentitySource();
	
	public void setMultiplePrincipalsAllowedAcrossIdentitySource(boolean value);
	
	/**
	 * Returns true if Authenticator legs will be automatically assigned when principal
	 * is auto created in a federation, identity source specific or sequential scenario
	 *
     *
	 */

    public boolean isPrincipalAutoAssignAuthncatorsEnabled();
	
	public void setPrincipalAutoAssignAuthncatorsEnabled(boolean value);	
	
	/**
	 * Returns true if principal auto-registration is enabled
	 *
	 */

    public boolean isPrincipalAutoRegEnabled();
	
	public void setPrincipalAutoRegEnabled(boolean value);	
	
	/**
	 * Returns the path used by idsid registrations to
	 * locate the sec dom config rec
	 *
	 */

    public String getSdConfDotRecPath();
	
	public void setSdConfDotRecPath(String sdConfDotRecPath);

    /**
     * Returns the algorithm that will be used to hash password history
     */

    public String getPasswordHistoryHashAlgorithm();

    /**
     * Sets the algorithm to be used to hash password history
     * In case the algorithm is not valid, InvalidConfigurationException will be thrown
     */

    public void setPasswordHistoryHashAlgorithm(String passwordHistoryHashAlgorithm) throws InvalidConfigurationException;	
	
	/**
	 * Returns true if the ICE agent should log the LoginID when the Assertion LoginID 
	 * is not found in the Cert LoginID
	 *
	 */

    public boolean isLogUserIdWhenNotFound();

    /**
     * Sets whether the LoginID is logged when it is not found
     * @param logUserIdWhenNotFound
     */
    public void setLogUserIdWhenNotFound(boolean logUserIdWhenNotFound);

    /**
     * This uses a get prefix for a boolean, unlike the is getters in the rest of this interface.
     */
    public void setPromptForAllIds(boolean promptForAllIds);

    public boolean getPromptForAllIds();
	
} // interface
