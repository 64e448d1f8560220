/*
 * Choice of identity confirmation: security questions, on-demand, or the All value.
 */
package com.rsa.authmgr.common.rba;

public enum IdentityConfirmationMethods {
  Security_Questions, OnDemand, All;
}
