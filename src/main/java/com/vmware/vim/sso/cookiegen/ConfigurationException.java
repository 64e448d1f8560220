package com.vmware.vim.sso.cookiegen;

/**
 * Thrown when the configuration an STS cookie is built from is missing or unreadable.
 */
public class ConfigurationException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   /**
    * Unchecked, so a failing cookie constructor needs no throws clause.
    */
   public ConfigurationException(String message) {
      super(message);
   }

   public ConfigurationException(String message, Throwable cause) {
      super(message, cause);
   }
}
