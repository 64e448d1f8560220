package com.rsa.ims.security.keymanager.sys;

/**
 * A wrapper for a missing JCE encryption strength exception
 *
 */
public class InsufficientJDKEncryptionStrengthException extends SystemFingerprintException
{
   /**
    * Required for serialization. 
    */
   private static final long serialVersionUID = 20111202L;

   /**
    * Exception constructor with exception to wrap.
    * 
    * @param cause the original exception
    */
   public InsufficientJDKEncryptionStrengthException( final Throwable cause )
   {
      super( "Required unlimited strength encryption not available", cause );
   }

   /**
    * Construct a new exception with the given message and originating exception. 
    * 
    * @param message Exception message
    * @param cause original exception
    */
   public InsufficientJDKEncryptionStrengthException( String message, Throwable cause )
   {
      super( message, cause );
   }
}
