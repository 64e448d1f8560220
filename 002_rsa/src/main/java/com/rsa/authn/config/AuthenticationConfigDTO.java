package com.rsa.authn.config;

import com.rsa.authn.data.AuthenticationPolicyDTO;

import java.io.Serializable;

/**
 * This is a top level DTO object. It contains all configuration parameter for
 * authentication.
 * 
 */

public final class AuthenticationConfigDTO implements Serializable {

    /**
     * Changing this value makes already serialized instances fail to deserialize.
     */
    static final long serialVersionUID = 2812618697152443993L;

    /**
     * Returns the console authentication policy
     * @return Returns AuthenticationPolicyDTO for console authentication
     * policy
     */

    public AuthenticationPolicyDTO getConsoleAuthPolicy() {
        return this.consoleAuthPolicy;
    }

    /**
     * Sets the console AuthenticationPolicyDTO 
     * @param consoleAuthPolicy AuthenticationPolicyDTO for console
     * authentication policy
     */

    public void setConsoleAuthPolicy(AuthenticationPolicyDTO consoleAuthPolicy) {
        this.consoleAuthPolicy = consoleAuthPolicy;
    }

    /**
     * Console authentication policy.
     */
    private AuthenticationPolicyDTO consoleAuthPolicy;

    /**
     * If <code>true</code>, then auto reg is enabled.
     */
    private boolean isAutoRegEnabled;

    /**
     * Flag will determine if duplicated ID is allowed <code>true</code>, then
     * allow duplicated ID; otherwise don't.
     */
    private boolean allowDuplicatedUserIds;

    /**
     * If <code>true</code>, then LDAP proxy method is enabled.
     */
    private boolean ldapProxyMethodEnabled;

    /**
     * If <code>true</code>, then SecurID proxy method is enabled.
     */
    private boolean securIdProxyMethodEnabled;

    /**
     * SecurID config file name.
     */
    private String sdconfFileName;

    public boolean isAutoRegEnabled() {
        return this.isAutoRegEnabled;
    }

    public void setAutoRegEnabled(boolean isAutoRegEnabled) {
        this.isAutoRegEnabled = isAutoRegEnabled;
    }

    public boolean isAllowDuplicatedUserIds() {
        return this.allowDuplicatedUserIds;
    }

    public void setAllowDuplicatedUserIds(boolean allowDuplicatedUserIds) {
        this.allowDuplicatedUserIds = allowDuplicatedUserIds;
    }

    public boolean isLdapProxyMethodEnabled() {
        return this.ldapProxyMethodEnabled;
    }

    public void setLdapProxyMethodEnabled(boolean ldapProxyMethodEnabled) {
        this.ldapProxyMethodEnabled = ldapProxyMethodEnabled;
    }

    public boolean isSecurIdProxyMethodEnabled() {
        return this.securIdProxyMethodEnabled;
    }

    public void setSecurIdProxyMethodEnabled(boolean securIdProxyMethodEnabled) {
        this.securIdProxyMethodEnabled = securIdProxyMethodEnabled;
    }

    public String getSdconfFileName() {
        return this.sdconfFileName;
    }

    public void setSdconfFileName(String sdconfFileName) {
        this.sdconfFileName = sdconfFileName;
    }

}
