package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when unable to obtain the system key for a lock box.
 *
 */
public class MissingSystemKeysException extends SystemFingerprintException
{
   /**
    * Required for serialization. 
    */
   private static final long serialVersionUID = 20060113L;

   /**
    * Constructs a new exception with the specified message.
    * 
    * @param message the exception message
    */
   public MissingSystemKeysException( String message )
   {
      super( message );
   }

   /**
    * Constructs a new exception with the default message.
    */
   public MissingSystemKeysException()
   {
      // Thrown when no key record of the expected size exists and a new one may not be written,
      // and on import without a master password.
      super( "System keys are missing" );
   }

   /**
    * Constructs a new exception with the specified message and 
    * originating exception.
    * 
    * @param message the exception message
    * @param cause original exception
    */
   public MissingSystemKeysException( String message, Throwable cause )
   {
      super( message, cause );
   }
}
