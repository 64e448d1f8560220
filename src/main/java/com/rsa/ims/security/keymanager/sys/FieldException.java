package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when there is a problem accessing or manipulating field
 * values.
 *
 */
public class FieldException extends Exception
{
   /**
    * Required for serialization.
    */
   private static final long serialVersionUID = -7176718070699912140L;

   /**
    * Construct a new exception with the given message.
    * 
    * @param message  the exception message.
    */
   public FieldException( final String message )
   {
      super( message );
   }
   
   /**
    * Construct a new exception with the given message and 
    * originating exception. 
    * 
    * @param message  the exception message
    * @param cause    the exception that led to this exception
    */
   public FieldException( final String message, final Throwable cause )
   {
      super( message, cause );
   }
}
