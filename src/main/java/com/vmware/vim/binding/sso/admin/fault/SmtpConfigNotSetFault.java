package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * This fault is thrown when system configuration settings is required to complete operation but they were not set.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultSmtpConfigNotSetFault")
public class SmtpConfigNotSetFault extends ServiceFault {
   private static final long serialVersionUID = 1L;

   public SmtpConfigNotSetFault() {
   }


   @Override
   public String toString() {
      // Capacity 0 is allowed; the builder grows on the first append.
      final StringBuilder objString = new StringBuilder(0);
      objString.append("com.vmware.vim.binding.sso.admin.fault.SmtpConfigNotSetFault");
      objString.append(":\n");
      // The leading newline leaves a blank line after the header, because this fault has no fields
      // of its own to list before the inherited part.
      objString.append("\ninherited from ");
      objString.append(super.toString());
      return objString.toString();
   }

}
