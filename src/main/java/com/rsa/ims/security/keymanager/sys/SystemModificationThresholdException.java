package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when the system has been modified beyond the allowed 
 * threshold, so that the key cannot be decrypted.
 *
 */
public class SystemModificationThresholdException extends SystemFingerprintException
{
   /**
    * Required for serialization. 
    */
   private static final long serialVersionUID = 20060113L;

   /**
    * Construct a new exception.
    */
   public SystemModificationThresholdException()
   {
      super( "System was modified beyond the allowed threshold, cannot decrypt." );
   }
}
