package com.vmware.vim.sso.admin.exception;

/**
 * A domain with the given name or alias already exists.
 */
public class DuplicateDomainNameException extends ServiceException {
   private static final long serialVersionUID = 1L;

   private final String domainName;

   /**
    * The default message names the domain.
    */
   public DuplicateDomainNameException(String domainName) {
      this("Duplicate domain name: " + domainName, domainName);
   }

   /**
    * getDomainName returns the name even when the custom message does not contain it.
    */
   public DuplicateDomainNameException(String message, String domainName) {
      super(message);
      this.domainName = domainName;
   }

   public DuplicateDomainNameException(Throwable cause, String domainName) {
      super("Duplicate domain name: " + domainName, cause);
      this.domainName = domainName;
   }

   public String getDomainName() {
      return domainName;
   }
}
