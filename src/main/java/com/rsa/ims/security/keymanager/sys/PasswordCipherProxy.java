package com.rsa.ims.security.keymanager.sys;

/**
 * Password-based cipher used by the system fields loader to wrap and unwrap keys.
 */
public interface PasswordCipherProxy
{
   /**
    * Sets the password that the following encrypt and decrypt calls use.
    *
    * @param password the password
    * @throws Exception the cipher key could not be derived
    */
   void setPassword( char[] password ) throws Exception;

   /**
    * Sets the password, given as raw key bytes, that the following calls use.
    *
    * @param password the password bytes
    * @throws Exception the cipher key could not be derived
    */
   void setPassword( byte[] password ) throws Exception;

   /**
    * Encrypts with the key from the most recent setPassword call; callers always set the password
    * just before, because one instance is shared by all steps.
    */
   byte[] encrypt( byte[] plain ) throws Exception;

   /**
    * Uses the key from the most recent setPassword call; a wrong key normally shows as an
    * exception.
    */
   byte[] decrypt( byte[] cipher ) throws Exception;
}
