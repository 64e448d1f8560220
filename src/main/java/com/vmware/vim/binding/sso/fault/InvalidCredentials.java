package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The credentials or the token of the request are not valid.
 */
@versionClass(version1.class)
@wsdlName("SsoFaultInvalidCredentials")
public class InvalidCredentials extends SecurityError {
   /**
    * Extends SecurityError, like NoPermission and NotAuthenticated, rather than ServiceFault.
    */
   private static final long serialVersionUID = 1L;

   public InvalidCredentials() {
   }

   @Override
   public String toString() {
      // The 51-character class name plus ":\n" fits the starting capacity of 60.
      final StringBuilder objString = new StringBuilder(60);
      objString.append("com.vmware.vim.binding.sso.fault.InvalidCredentials");
      objString.append(":\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
