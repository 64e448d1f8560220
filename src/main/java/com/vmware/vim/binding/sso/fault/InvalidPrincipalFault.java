package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The principal named does not exist or cannot be used.
 */
@versionClass(version1.class)
@wsdlName("SsoFaultInvalidPrincipalFault")
@propertyOrder({"principal"})
public class InvalidPrincipalFault extends ServiceFault {
   // The principal is plain text, not a PrincipalId. It is private, reached only through its
   // getter and setter.
   private static final long serialVersionUID = 1L;
   /**
    * The principal.
    */
   @versionClass(version1.class)
   private String principal;

   public InvalidPrincipalFault() {
   }

   public InvalidPrincipalFault(String principal) {
      this.principal = principal;
   }

   @versionClass(version1.class)
   public String getPrincipal() {
      return this.principal;
   }

   @versionClass(version1.class)
   public void setPrincipal(String principal) {
      this.principal = principal;
   }

   @Override
   public String toString() {
      final StringBuilder objString = new StringBuilder(100);
      objString.append("com.vmware.vim.binding.sso.fault.InvalidPrincipalFault");
      objString.append(":\n");
      // A null principal prints as "null". The line ends with ",\n" before the inherited text.
      objString.append("principal = ").append(this.principal).append(",\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
