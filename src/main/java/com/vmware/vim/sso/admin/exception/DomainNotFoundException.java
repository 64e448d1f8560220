package com.vmware.vim.sso.admin.exception;

/**
 * No domain has the given name.
 */
public class DomainNotFoundException extends ServiceException {
   private static final long serialVersionUID = 1L;

   private final String name;

   public DomainNotFoundException(String name) {
      // The name appears in the message and is kept for getName. A null name prints as "null".
      super("Domain not found: " + name);
      this.name = name;
   }

   public DomainNotFoundException(Throwable cause, String name) {
      super("Domain not found: " + name, cause);
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
