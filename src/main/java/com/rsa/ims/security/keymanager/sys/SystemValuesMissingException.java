package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when unable to obtain the expected system values
 * for a lock box.
 *
 */
public class SystemValuesMissingException extends SystemFingerprintException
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
   public SystemValuesMissingException( String message )
   {
      super( message );
   }

   /**
    * Constructs a new exception with the default message.
    */
   public SystemValuesMissingException()
   {
      // Used when the caller has no detail to give; it can still be caught as a
      // SystemFingerprintException.
      super( "System values are missing" );
   }
}
