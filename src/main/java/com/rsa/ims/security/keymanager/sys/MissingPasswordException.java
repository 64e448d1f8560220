package com.rsa.ims.security.keymanager.sys;

/** 
 * Exception thrown when a password is expected and not provided.
 *
 */
public class MissingPasswordException extends SystemFingerprintException
{
   /**
    * Required for serialization. 
    */
   private static final long serialVersionUID = 20060113L;
   
   /**
    * Flag read by SystemFingerprintException; when set, it counts instances
    * and reports only the immediate cause.
    */
   public static boolean enabled;
   
   /**
    * Construct a new exception with the message that a password must be specified.
    */
   public MissingPasswordException()
   {
      super( "Password must be specified" );
   }
}
