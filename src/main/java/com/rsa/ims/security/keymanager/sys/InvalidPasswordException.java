package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when there is a problem decrypting the system key because 
 * the password provided is incorrect.
 *
 */
public class InvalidPasswordException extends SystemFingerprintException
{
   /**
    * Required for serialization. 
    */
   private static final long serialVersionUID = 20060113L;

   /**
    * Constructs a new exception with the given original exception. 
    * 
    * @param originalException the exception that led to this exception
    */
   public InvalidPasswordException( final Throwable originalException )
   {
      // Used where a cipher or decoding step fails on the user password; a wrong password usually
      // surfaces as a decrypt failure, kept here as the cause.
      super( "Invalid password, failed to decrypt system key", originalException );
   }

   /**
    * Constructs a new exception for a password that is missing or does not match.
    */
   public InvalidPasswordException()
   {
      super( "Invalid password, failed to decrypt system key" );
   }

   /**
    * Constructs a new exception with the given message and original exception.
    * 
    * @param message           the exception message
    * @param originalException the exception that led to this exception
    */
   public InvalidPasswordException( final String message, final Throwable originalException )
   {
      // Also used where the failing step is wrapping or checksumming with another password, such
      // as the master password on export.
      super( message, originalException );
   }
}
