package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when the secret key cannot be split into 
 * the required shares.
 *
 */
public class SharedSecretException extends SystemFingerprintException
{
   /**
    * Required for serialization. 
    */
   private static final long serialVersionUID = 20060113L;
   
   /**
    * Construct a new exception.
    */
   public SharedSecretException()
   {
      super( "Failed to split secret key into required shares." );
   }
}
