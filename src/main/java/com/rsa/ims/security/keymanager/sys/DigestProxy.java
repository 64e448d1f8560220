package com.rsa.ims.security.keymanager.sys;

/**
 * Message digest used by the system fields loader.
 */
public interface DigestProxy
{
   /**
    * Adds data to the digest.
    *
    * @param data the data to add
    * @throws Exception the digest failed
    */
   void update( byte[] data ) throws Exception;

   /**
    * Adds data to the digest and completes it.
    *
    * @param data the last data to add
    * @return the digest value
    * @throws Exception the digest failed
    */
   byte[] digest( byte[] data ) throws Exception;
}
