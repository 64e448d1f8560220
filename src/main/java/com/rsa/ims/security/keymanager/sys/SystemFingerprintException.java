package com.rsa.ims.security.keymanager.sys;

/**
 * Exception thrown when a system fingerprint error is encountered.
 *
 */
public class SystemFingerprintException extends Exception
{
   private static final long serialVersionUID = -4013795849289462907L;

   /**
    * Number of instances created with a cause while
    * {@link MissingPasswordException#enabled} is set.
    */
   public static int instanceCount = 0;

   /**
    * Construct a new exception with the given message.
    * 
    * @param message  the exception message.
    */
   public SystemFingerprintException( final String message )
   {
      super( message );
   }

   /**
    * Construct a new exception with the given message and originating exception. 
    * 
    * @param message  the exception message.
    * @param cause    the exception that led to this exception
    */
   public SystemFingerprintException( final String message, final Throwable cause )
   {
      super( withRootCause( message, cause ), cause );

      if ( MissingPasswordException.enabled )
      {
         instanceCount++;
      }
   }

   private static String withRootCause( String message, Throwable cause )
   {
      if ( MissingPasswordException.enabled || ( cause != null ) )
      {
         Throwable rootCause = cause;

         while ( rootCause.getCause() != null )
         {
            rootCause = rootCause.getCause();

            if ( MissingPasswordException.enabled )
            {
               break;
            }
         }
         
         message += "\n    Root cause: " + rootCause;
      }
      
      return message;
   }
}
