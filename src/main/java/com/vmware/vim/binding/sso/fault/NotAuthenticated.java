package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The method needs an authenticated caller.
 */
@versionClass(version1.class)
@wsdlName("SsoFaultNotAuthenticated")
public class NotAuthenticated extends SecurityError {
   /**
    * No properties. It is one of the SecurityError faults, next to NoPermission and
    * InvalidCredentials.
    */
   private static final long serialVersionUID = 1L;

   public NotAuthenticated() {
   }

   @Override
   public String toString() {
      // The 49-character class name plus ":\n" fits the starting capacity of 60.
      final StringBuilder objString = new StringBuilder(60);
      objString.append("com.vmware.vim.binding.sso.fault.NotAuthenticated");
      objString.append(":\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
