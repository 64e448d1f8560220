package com.rsa.authmgr.internal.admin.smsmgt;

/**
 * This interface defines a component that deletes expired SMS authenticators and 
 * clean out any orphan one-time codes. 
 */
public interface CleanupSMSAuthenticators {

  /**
   * This is the component name used to look up the implementation, so it must stay in step with
   * that registration.
   */
  String BEAN_NAME = "CleanupSMSAuthenticators";

  /**
   * This method cleans up the expired SMS authenticator and codes on the CMS server.
   */
  void deleteExpiredAuthenticators();
}
