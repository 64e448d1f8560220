package com.vmware.vim.sso.admin.exception;

import java.net.URI;

/**
 * The directory service at the given address cannot be reached or refuses the connection.
 */
public class DirectoryServiceConnectionException extends ServiceException {
   private static final long serialVersionUID = 1L;

   private final URI uri;

   /**
    * The URI is kept for getUri and is not added to the message.
    */
   public DirectoryServiceConnectionException(String message, URI uri) {
      super(message);
      this.uri = uri;
   }

   public URI getUri() {
      return uri;
   }
}
