package com.vmware.vim.binding.sso.fault;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The server failed unexpectedly.
 */
@versionClass(version1.class)
@wsdlName("SsoFaultInternalFault")
public class InternalFault extends RuntimeFault {
   /**
    * Its base is RuntimeFault, not ServiceFault as for the admin faults.
    */
   private static final long serialVersionUID = 1L;

   public InternalFault() {
   }

   @Override
   public String toString() {
      // The 46-character class name plus ":\n" fits within the starting capacity of 60.
      final StringBuilder objString = new StringBuilder(60);
      objString.append("com.vmware.vim.binding.sso.fault.InternalFault");
      objString.append(":\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
