/*
 * Holds authentication configuration settings as plain fields, each with a getter and a setter,
 * and has no logic or checks of its own. Booleans start as false and references as null until set.
 * The class is final and Serializable, so instances can be passed or stored in serialized form.
 */
package com.rsa.ims.authn.data;

import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;

import java.io.Serializable;

/**
 * Data class holding authentication configuration settings.
 *
 */
public final class AuthenticationConfigDataDTO implements Serializable {

    /**
     * Changing this value makes serialized copies written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -3875760430535450904L;

    private RuntimeAuthenticationPolicy consoleRuntimeAuthPolicy;

    /**
     * The field shares its name with the setter's parameter, so the setter must write through
     * this.
     */
    private boolean     isAutoRegEnabled;

    private boolean     allowDuplicatedUserIds;

    private boolean     ldapProxyMethodEnabled;

    private boolean     securIdProxyMethodEnabled;

    /**
     * Holds whatever string is set, null or empty included, with no check on the name.
     */
    private String      sdconfFileName;

    private boolean     promptForAllIds;

    public RuntimeAuthenticationPolicy getConsoleRuntimeAuthPolicy() {
        return consoleRuntimeAuthPolicy;
    }

    public void setConsoleRuntimeAuthPolicy(RuntimeAuthenticationPolicy consoleAuthPolicy) {
        this.consoleRuntimeAuthPolicy = consoleAuthPolicy;
    }

    public boolean isAutoRegEnabled() {
        return isAutoRegEnabled;
    }

    public void setAutoRegEnabled(boolean isAutoRegEnabled) {
        this.isAutoRegEnabled = isAutoRegEnabled;
    }

    public boolean isAllowDuplicatedUserIds() {
        return allowDuplicatedUserIds;
    }

    public void setAllowDuplicatedUserIds(boolean allowDuplicatedUserIds) {
        this.allowDuplicatedUserIds = allowDuplicatedUserIds;
    }

    public boolean isLdapProxyMethodEnabled() {
        return ldapProxyMethodEnabled;
    }

    public void setLdapProxyMethodEnabled(boolean ldapProxyMethodEnabled) {
        this.ldapProxyMethodEnabled = ldapProxyMethodEnabled;
    }

    public boolean isSecurIdProxyMethodEnabled() {
        return securIdProxyMethodEnabled;
    }

    public void setSecurIdProxyMethodEnabled(boolean securIdProxyMethodEnabled) {
        this.securIdProxyMethodEnabled = securIdProxyMethodEnabled;
    }

    public String getSdconfFileName() {
        return sdconfFileName;
    }

    public void setSdconfFileName(String sdconfFileName) {
        this.sdconfFileName = sdconfFileName;
    }

    /**
     * Stores the flag exactly as given, with no link to the other flags.
     */
    public void setPromptForAllIds(boolean promptForAllIds) {
        this.promptForAllIds = promptForAllIds;
    }

    /**
     * Uses the get prefix rather than is, so code that reads this flag by name must call
     * getPromptForAllIds.
     */
    public boolean getPromptForAllIds() {
        return promptForAllIds;
    }
}
