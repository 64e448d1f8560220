package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A solution user with the same certificate is already registered.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultDuplicateSolutionCertificateFault")
public class DuplicateSolutionCertificateFault extends ServiceFault {
   /**
    * It carries no properties of its own, so it has no propertyOrder and only a no-argument
    * constructor.
    */
   private static final long serialVersionUID = 1L;

   public DuplicateSolutionCertificateFault() {
   }

   @Override
   public String toString() {
      // 60 is a starting capacity. The class name alone is 72 characters, so the builder grows.
      final StringBuilder objString = new StringBuilder(60);
      objString.append("com.vmware.vim.binding.sso.admin.fault.DuplicateSolutionCertificateFault");
      objString.append(":\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
