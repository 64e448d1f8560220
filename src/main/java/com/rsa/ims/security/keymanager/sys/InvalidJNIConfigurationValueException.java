package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when the JNI configuration is invalid.
 * 
 */
public class InvalidJNIConfigurationValueException extends SystemFingerprintException
{
   /**
    * Required for serialization. 
    */
   private static final long serialVersionUID = 20111202L;

   /**
    * Construct a new exception with the given message. 
    * 
    * @param message Exception message
    */
   public InvalidJNIConfigurationValueException( String message )
   {
      super( message );
   }

   /**
    * Construct a new exception with the given message and originating exception. 
    * 
    * @param message Exception message
    * @param cause original exception
    */
   public InvalidJNIConfigurationValueException( String message, Throwable cause )
   {
      super( message, cause );
   }
}
