package com.vmware.vim.sso.client.impl;

/**
 * Argument checks of the token service client.
 */
public final class ValidateUtil {

   public static boolean isEmpty(String value) {
      // Null and the zero-length string count as empty; whitespace does not.
      return value == null || value.isEmpty();
   }

   private ValidateUtil() {
   }
}
