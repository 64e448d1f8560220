package com.rsa.authn.config;

import com.rsa.authn.data.AuthenticationPolicyDTO;

import java.io.Serializable;

/**
 *  Holds authentication configuration DTO information.
 */
public final class AuthenticationConfigDTO implements Serializable
{
	/**
	 * The serialVersionUID is fixed so that serialized instances stay readable when fields are
	 * added; changing it breaks deserialization of copies already in use.
	 */
	static final long serialVersionUID = 2812618697152443993L;
	/**
	 * May be null until a policy is set; callers must check before reading it.
	 */
	private AuthenticationPolicyDTO consoleAuthPolicy; 
	private boolean isAutoRegEnabled;
	private boolean allowDuplicatedUserIds;
	private boolean ldapProxyMethodEnabled;
	private boolean securIdProxyMethodEnabled;
    /**
     * Holds a file name only; nothing in this class reads or checks the file, and it may be null.
     */
    private String sdconfFileName;
    private boolean promptForAllIds;
	
    /** get the configuration policy
    *
    *  @return console authentication policy
    */
	public AuthenticationPolicyDTO getConsoleAuthPolicy() 
	{
		return consoleAuthPolicy;
	}


    /** Set the configuration policy
     *
     *  @param consoleAuthPolicy console authentication policy
     */
	public void setConsoleAuthPolicy(AuthenticationPolicyDTO consoleAuthPolicy) 
	{
		this.consoleAuthPolicy = consoleAuthPolicy;
	}


    /**  check is auto registering
     *
     *  @return auto registering status
     */
	public boolean isAutoRegEnabled() 
	{
		return isAutoRegEnabled;
	}


    /**  set auto registering status
     *
     *  @param isAutoRegEnabled auto registering status
     */
	public void setAutoRegEnabled(boolean isAutoRegEnabled) 
	{
		this.isAutoRegEnabled = isAutoRegEnabled;
	}


    /** get duplicated user id status
     *
     *  @return allow duplicate user id
     */
	public boolean isAllowDuplicatedUserIds() 
	{
		return allowDuplicatedUserIds;
	}


    /** set duplicated user id status
     *
     *  @param allowDuplicatedUserIds duplicatioin status
     */
	public void setAllowDuplicatedUserIds(boolean allowDuplicatedUserIds) 
	{
		this.allowDuplicatedUserIds = allowDuplicatedUserIds;
	}

    /**
     * Whether ldap proxy auth methods are enabled
     */
    public boolean isLdapProxyMethodEnabled() {
        return ldapProxyMethodEnabled;
    }

    /**
     * Set whether ldap proxy auth methods are enabled
     */
    public void setLdapProxyMethodEnabled(boolean ldapProxyMethodEnabled) {
        this.ldapProxyMethodEnabled = ldapProxyMethodEnabled;
    }

    /**
     * Whether securId proxy auth methods are enabled
     */
    public boolean isSecurIdProxyMethodEnabled() {
        return securIdProxyMethodEnabled;
    }

    /**
     * Set whether securId proxy auth methods are enabled
     */
    public void setSecurIdProxyMethodEnabled(boolean securIdProxyMethodEnabled) {
        this.securIdProxyMethodEnabled = securIdProxyMethodEnabled;
    }

    /**
     * Get the filename being used as the sdconf value.
     *
     * @return sdconf filename
     */
    public String getSdconfFileName() {
        return sdconfFileName;
    }

    /**
     * Set the filename being used as the sdconf value.
     *
     * @param sdconfFileName sdconf filename
     */
    public void setSdconfFileName(String sdconfFileName) {
        this.sdconfFileName = sdconfFileName;
    }
    
    /**
     * Unlike the other flags this one pairs a setter with a getter named getPromptForAllIds, not
     * isPromptForAllIds, so bean tools see the property under that getter.
     */
    public void setPromptForAllIds(boolean promptForAllIds) {
        this.promptForAllIds = promptForAllIds;
    }

    public boolean getPromptForAllIds() {
        return promptForAllIds;
    }
}
