/*
 * Holds the authentication service's settings as plain properties, each with a getter and setter,
 * and only one setter checks its input. Setting the password history hash algorithm asks a
 * PasswordHandler whether the name is supported. That handler is fetched lazily from
 * ComponentUtils by bean name on first use and kept in a field for later checks. An unsupported
 * name throws before the field is assigned, so the stored algorithm stays as it was. The
 * log-user-id flag starts false, and the other fields keep Java defaults until their setters run.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.InvalidConfigurationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.utils.PasswordHandler;

/**
 * Provides config values for the authentication service.
 * 
 */
public class AuthenticationConfigImpl implements AuthenticationConfig {

    private GUID guid;

	// password history hash algorithm
    private String passwordHistoryHashAlgorithm;
    
	/**
	 * Not set by any setter here; getPasswordHandler fills it on first use and reuses it after
	 * that.
	 */
	private PasswordHandler passwordHandler; // for hash algorithm validation
	
    // log the user id when the user is not found
    private boolean logUserIdWhenNotFound = false;
    
   	private long lowestMaxExpireAllowed;
   	
   	private boolean multiplePrincipalsAllowedAcrossIdentitySource;
    
   	private boolean principalAutoAssignAuthncatorsEnabled;
   	
    private boolean principalAutoRegEnabled;
    
    private String sdConfDotRecPath;

    private boolean promptForAllIds;

    /**
     * @return the guid
     */
    public GUID getGuid() {
        return guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(GUID guid) {
        this.guid = guid;
    }
    
	public long getLowestMaxExpireAllowed() {
		return lowestMaxExpireAllowed;
	}

	public void setLowestMaxExpireAllowed(long lowestMaxExpireAllowed) {
		this.lowestMaxExpireAllowed = lowestMaxExpireAllowed;
	}

	/**
	 * AuthenticationConfigHelperImpl.lookupConfigData copies this flag into the console DTO as the
	 * allow-duplicated-user-ids setting.
	 */
	public boolean isMultiplePrincipalsAllowedAcrossIdentitySource() {
		return multiplePrincipalsAllowedAcrossIdentitySource;
	}

	public void setMultiplePrincipalsAllowedAcrossIdentitySource(boolean multiplePrincipalsAllowedAcrossIdentitySource) {
		this.multiplePrincipalsAllowedAcrossIdentitySource = multiplePrincipalsAllowedAcrossIdentitySource;
	}

	public boolean isPrincipalAutoAssignAuthncatorsEnabled() {
		return principalAutoAssignAuthncatorsEnabled;
	}

	public void setPrincipalAutoAssignAuthncatorsEnabled(boolean principalAutoAssignAuthncatorsEnabled) {
		this.principalAutoAssignAuthncatorsEnabled = principalAutoAssignAuthncatorsEnabled;
	}

	public boolean isPrincipalAutoRegEnabled() {
		return principalAutoRegEnabled;
	}

	public void setPrincipalAutoRegEnabled(boolean principalAutoRegEnabled) {
		this.principalAutoRegEnabled = principalAutoRegEnabled;
	}

	public void setPromptForAllIds(boolean promptForAllIds) {
		this.promptForAllIds = promptForAllIds;
	}

	/**
	 * This boolean reader uses a get prefix rather than is, unlike the other flags, so callers
	 * must use this exact name.
	 */
	public boolean getPromptForAllIds() {
		return promptForAllIds;
	}

	/**
	 * lookupConfigData in AuthenticationConfigHelperImpl hands this path to the console as the
	 * sdconf file name.
	 */
	public String getSdConfDotRecPath() {
		return sdConfDotRecPath;
	}

	public void setSdConfDotRecPath(String sdConfDotRecPath) {
		this.sdConfDotRecPath = sdConfDotRecPath;
	}

	public String getPasswordHistoryHashAlgorithm() {
		return passwordHistoryHashAlgorithm;
	}

	/**
	 * Validates the algorithm by getting the password handler and querying it.
	 */
	public void setPasswordHistoryHashAlgorithm(String passwordHistoryHashAlgorithm) throws com.rsa.ims.authn.InvalidConfigurationException {
		
		// go through password handler
		if (!getPasswordHandler().isAlgorithmSupported(passwordHistoryHashAlgorithm))
		{
			// Thrown before the assignment below, so a rejected name such as one the handler does
			// not know leaves the previous algorithm in place; the message includes the rejected
			// name.
			throw new InvalidConfigurationException("The configured value for password history " +
					"hash algorithm " + passwordHistoryHashAlgorithm + " is not supported.");
		}
		this.passwordHistoryHashAlgorithm = passwordHistoryHashAlgorithm;
	}
	
	private PasswordHandler getPasswordHandler() {
		
    	// The bean is looked up only while the field is null, so it normally happens once per
    	// instance; if the lookup itself returns null, the next call tries again.
    	if (this.passwordHandler == null)
    	{
    		// obtain the password handler
    		this.passwordHandler = (PasswordHandler)ComponentUtils.getBean("PasswordHandler");
    	}
		return this.passwordHandler;
	}

	public boolean isLogUserIdWhenNotFound() {
		return logUserIdWhenNotFound;
	}

	public void setLogUserIdWhenNotFound(boolean logUserIdWhenNotFound) {
		this.logUserIdWhenNotFound = logUserIdWhenNotFound;
	}
}
