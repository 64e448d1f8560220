package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The local OS domain cannot be registered.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultLocalOSDomainRegistrationFault")
public class LocalOSDomainRegistrationFault extends ServiceFault {
   /**
    * No properties, so there is no propertyOrder and only the no-argument constructor.
    */
   private static final long serialVersionUID = 1L;

   public LocalOSDomainRegistrationFault() {
   }

   @Override
   public String toString() {
      // 60 is only a starting capacity. The 69-character class name already exceeds it, so the
      // builder grows.
      final StringBuilder objString = new StringBuilder(60);
      objString.append("com.vmware.vim.binding.sso.admin.fault.LocalOSDomainRegistrationFault");
      objString.append(":\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
