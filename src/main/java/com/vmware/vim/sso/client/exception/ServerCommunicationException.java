package com.vmware.vim.sso.client.exception;

/**
 * The server cannot be reached or its answer cannot be read.
 */
public class ServerCommunicationException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   /**
    * Unchecked, so it passes through acquireToken without appearing in its throws clause.
    */
   public ServerCommunicationException(String message) {
      super(message);
   }

   public ServerCommunicationException(String message, Throwable cause) {
      super(message, cause);
   }
}
