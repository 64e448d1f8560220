package com.rsa.instrumentation.config;

/**
 * Privacy protocols an SNMPv3 configuration can select.
 */
public enum SnmpPrivacyProtocol {
  
  /**
   * Data Encryption Standard 
   */
  DES,
  
  /**
   * Advanced Encryption Standard 
   */
  AES;
}
