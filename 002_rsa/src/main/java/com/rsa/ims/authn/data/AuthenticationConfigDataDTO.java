package com.rsa.ims.authn.data;

import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;

import java.io.Serializable;

/**
 * DTO object used to hold the values retrieved from the authentication configuration
 */

public final class AuthenticationConfigDataDTO implements Serializable {
  /**
   * Fixed so that serialized instances stay compatible while the fields are unchanged.
   */
  private static final long serialVersionUID = -3875760430535450904L;
  
  /**
   * All fields default to null or false until set. Nothing here checks that they agree with one
   * another.
   */
  private RuntimeAuthenticationPolicy consoleRuntimeAuthPolicy;		//The console runtime authentication policy
  private boolean isAutoRegEnabled;									//Is auto-registration enabled?
  private boolean allowDuplicatedUserIds;							//Is duplicated substitute userids allowed?
  private boolean ldapProxyMethodEnabled;							//Is LDAP proxy enabled?
  private boolean securIdProxyMethodEnabled;						//Is SecurID proxy enabled?
  /**
   * Holds only a file name and never reads the file.
   */
  private String sdconfFileName;									//sdconf.rec file name
  
  /**
   * Returns the console runtime authentication policy
   * @return the runtime authentication policy for the console
   */
  public RuntimeAuthenticationPolicy getConsoleRuntimeAuthPolicy() {
      return consoleRuntimeAuthPolicy;
  }
  
  /**
   * Set the console runtime authentication policy
   * @param consoleRuntimeAuthPolicy The console runtime authentication policy
   */
  public void setConsoleRuntimeAuthPolicy(RuntimeAuthenticationPolicy consoleRuntimeAuthPolicy) {
      this.consoleRuntimeAuthPolicy = consoleRuntimeAuthPolicy;
  }  
  /**
   * @return the isAutoRegEnabled
   */
  public boolean isAutoRegEnabled() {
    return isAutoRegEnabled;
  }
  /**
   * @param isAutoRegEnabled the isAutoRegEnabled to set
   */
  public void setAutoRegEnabled(boolean isAutoRegEnabled) {
    this.isAutoRegEnabled = isAutoRegEnabled;
  }
  /**
   * @return the allowDuplicatedUserIds
   */
  public boolean isAllowDuplicatedUserIds() {
    return allowDuplicatedUserIds;
  }
  /**
   * @param allowDuplicatedUserIds the allowDuplicatedUserIds to set
   */
  public void setAllowDuplicatedUserIds(boolean allowDuplicatedUserIds) {
    this.allowDuplicatedUserIds = allowDuplicatedUserIds;
  }
  /**
   * @return the ldapProxyMethodEnabled
   */
  public boolean isLdapProxyMethodEnabled() {
    return ldapProxyMethodEnabled;
  }
  /**
   * @param ldapProxyMethodEnabled the ldapProxyMethodEnabled to set
   */
  public void setLdapProxyMethodEnabled(boolean ldapProxyMethodEnabled) {
    this.ldapProxyMethodEnabled = ldapProxyMethodEnabled;
  }
  /**
   * @return the securIdProxyMethodEnabled
   */
  public boolean isSecurIdProxyMethodEnabled() {
    return securIdProxyMethodEnabled;
  }
  /**
   * @param securIdProxyMethodEnabled the securIdProxyMethodEnabled to set
   */
  public void setSecurIdProxyMethodEnabled(boolean securIdProxyMethodEnabled) {
    this.securIdProxyMethodEnabled = securIdProxyMethodEnabled;
  }
  /**
   * @return the sdconfFileName
   */
  public String getSdconfFileName() {
    return sdconfFileName;
  }
  /**
   * @param sdconfFileName the sdconfFileName to set
   */
  public void setSdconfFileName(String sdconfFileName) {
    this.sdconfFileName = sdconfFileName;
  }
 
}
