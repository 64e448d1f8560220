package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * This fault is raised on domain creation request if the domain name already exists
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultDuplicateDomainNameFault")
@propertyOrder({
   "domainName",
})
public class DuplicateDomainNameFault extends ServiceFault {
   private static final long serialVersionUID = 1L;
   /**
    * The domain name which already exists
    */
   @versionClass(version1.class)
   private String domainName;

   // Leaves domainName null until setDomainName is called.
   public DuplicateDomainNameFault() {
   }

   // Stores the name as given, with no check for null or empty values.
   public DuplicateDomainNameFault(String domainName) {
      this.domainName = domainName;
   }

   /**
    * The domain name which already exists
    */
   @versionClass(version1.class)
   public String getDomainName() {
      return this.domainName;
   }

   /**
    * The domain name which already exists
    */
   @versionClass(version1.class)
   public void setDomainName(String domainName) {
      this.domainName = domainName;
   }

   @Override
   public String toString() {
      // Capacity 40 is only a starting size; the builder grows as the text gets longer. A null
      // domainName prints as "null".
      final StringBuilder objString = new StringBuilder(40);
      objString.append("com.vmware.vim.binding.sso.admin.fault.DuplicateDomainNameFault");
      objString.append(":\n");
      objString.append("domainName = ");
      objString.append(this.domainName);
      objString.append("\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }

}
