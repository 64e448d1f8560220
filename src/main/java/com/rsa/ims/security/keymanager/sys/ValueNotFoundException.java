package com.rsa.ims.security.keymanager.sys;

/**
 * Thrown when a value asked for by its key is not held in the server access information.
 */
public class ValueNotFoundException extends Exception
{
   private static final long serialVersionUID = 2419004216815335286L;

   private final String key;

   /**
    * @param key the key whose value is missing; also the message
    */
   public ValueNotFoundException( final String key )
   {
      // The key doubles as the message, so a log shows which value was missing.
      super( key );
      this.key = key;
   }

   /**
    * @param key     the key whose value is missing
    * @param message the detail message
    */
   public ValueNotFoundException( final String key, final String message )
   {
      // Here the message is separate; getKey still returns the key for callers that act on it.
      super( message );
      this.key = key;
   }

   /**
    * @return the key whose value is missing
    */
   public String getKey()
   {
      return key;
   }
}
