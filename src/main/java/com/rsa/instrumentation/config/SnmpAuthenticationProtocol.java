package com.rsa.instrumentation.config;

/**
 * Authentication protocols an SNMPv3 configuration can select.
 */
public enum SnmpAuthenticationProtocol {
  
  /**
   * Message-digest algorithm 5
   */
  MD5,
  
  /**
   * Secure Hash Algorithm
   */
  SHA;
}
