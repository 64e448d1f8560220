package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The password policy given is not valid.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultInvalidPasswordPolicyFault")
public class InvalidPasswordPolicyFault extends ServiceFault {
   /**
    * Carries no properties, so there is no propertyOrder.
    */
   private static final long serialVersionUID = 1L;

   public InvalidPasswordPolicyFault() {
   }

   @Override
   public String toString() {
      // 60 is only a starting capacity. The 65-character class name already exceeds it, so the
      // builder grows.
      final StringBuilder objString = new StringBuilder(60);
      objString.append("com.vmware.vim.binding.sso.admin.fault.InvalidPasswordPolicyFault");
      objString.append(":\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
