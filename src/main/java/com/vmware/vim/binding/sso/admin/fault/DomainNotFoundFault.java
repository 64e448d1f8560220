package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * No domain has the given name.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultDomainNotFoundFault")
@propertyOrder({"domainName"})
public class DomainNotFoundFault extends ServiceFault {
   // The property is private, reached only through its getter and setter.
   private static final long serialVersionUID = 1L;
   /**
    * The domain name.
    */
   @versionClass(version1.class)
   private String domainName;

   public DomainNotFoundFault() {
   }

   // The name is stored as given. Null and an empty string are both accepted.
   public DomainNotFoundFault(String domainName) {
      this.domainName = domainName;
   }

   @versionClass(version1.class)
   public String getDomainName() {
      return this.domainName;
   }

   @versionClass(version1.class)
   public void setDomainName(String domainName) {
      this.domainName = domainName;
   }

   @Override
   public String toString() {
      final StringBuilder objString = new StringBuilder(100);
      objString.append("com.vmware.vim.binding.sso.admin.fault.DomainNotFoundFault");
      objString.append(":\n");
      // A null name prints as "null", so it cannot be told apart from a domain literally named
      // "null".
      objString.append("domainName = ").append(this.domainName).append(",\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
