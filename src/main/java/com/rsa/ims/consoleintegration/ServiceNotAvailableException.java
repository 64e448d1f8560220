/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package com.rsa.ims.consoleintegration;

public class ServiceNotAvailableException extends Exception
{
   private static final long serialVersionUID = -2588198723347229019L;

   public ServiceNotAvailableException(String message)
   {
      super(message);
   }

}
