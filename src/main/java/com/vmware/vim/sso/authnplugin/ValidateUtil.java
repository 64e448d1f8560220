/*
 * Rejects a null value with an IllegalArgumentException whose message names the argument.
 */
package com.vmware.vim.sso.authnplugin;

public class ValidateUtil {
   public static void validateNonNull(String argument, Object value)
   {
      if (value == null) {
         throw new IllegalArgumentException(String.format(
            "Argument `%s' may not be null", argument));
      }
   }
}
