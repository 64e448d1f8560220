package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Base of the faults the SSO services report.
 */
@versionClass(version1.class)
@wsdlName("SsoFaultServiceFault")
public class ServiceFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   public ServiceFault() {
   }

   @Override
   public String toString() {
      // 60 is only the starting capacity; the builder grows when the inherited text is longer.
      final StringBuilder objString = new StringBuilder(60);
      // The class name is a literal rather than taken from getClass(), so a subclass that keeps
      // this method still prints this name.
      objString.append("com.vmware.vim.binding.sso.fault.ServiceFault");
      objString.append(":\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
