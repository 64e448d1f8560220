/*
 * Exposes a realm secret as a raw byte array through a getter and setter.
 */
package com.rsa.ims.admin;

public interface TrustSecurityBlock {
  public byte[] getRealmSecret();
  public void setRealmSecret(byte[] secret);
}
