/*
 * Single-method factory that returns a TrustSecurityBlock; COMPONENT_NAME names the component.
 */
package com.rsa.ims.admin;

public interface TrustSecurityBlockFactory {
  public static final String COMPONENT_NAME = "TrustSecurityBlockFactory";
  
  public TrustSecurityBlock getTrustSecurityBlock();
}
