/*
 * Pairs a principal with its SMS and SMTP destination strings, exposing the principal's ID, names,
 * security domain and identity source through getters that delegate to it.
 */
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;

/**
 * This class provides information about a user and the destinations of any one-time
 * codes intended for the user.
 */
public class ListSMSUserData {

  /**
   * The principal must be non-null because every identity getter calls it. The destinations are
   * stored as given and may be null.
   */
  public ListSMSUserData (Principal p, String smsDest, String smtpDest) {
    principal = p;
    smsDestination = smsDest;
    smtpDestination = smtpDest;
  }
  
  private Principal principal;
  private String smsDestination;
  private String smtpDestination;

  /**
   * Each identity getter reads from the principal at call time rather than from a stored copy.
   */
  public GUID getUserGuid() {
    return principal.getGuid();
  }
  
  public String getUserId() {
    return principal.getUserID();
  }

  public String getFirstName() {
    return principal.getFirstName();
  }

  public String getLastName() {
    return principal.getLastName();
  }
  
  public String getSMSDestination() {
    return smsDestination;
  }

  public String getSMTPDestination() {
    return smtpDestination;
  }
  
  public GUID getSecurityDomainGuid() {
    return principal.getSecurityDomain();
  }
  
  public GUID getIdentitySourceGuid() {
    return principal.getIdentitySource();
  }
}
