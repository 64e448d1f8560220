/*
 * Checked exception, built on LocalizableException, marking a condition that failed validation; it
 * carries a message plus an optional key and parameters for localized text.
 */
package com.rsa.ims.condition;

import com.rsa.common.LocalizableException;

/**
 * Exception to mark conditions to be invalid.
 */
public class InvalidConditionException extends LocalizableException
{
   private static final long serialVersionUID = 4337950907080320100L;

   public InvalidConditionException( String message, String key, Object[] parms )
   {
      super( message, key, parms );
   }

   public InvalidConditionException( String message )
   {
      super( message, null, null );
   }

}
