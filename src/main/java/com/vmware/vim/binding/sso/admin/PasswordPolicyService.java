package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Password policy service interface.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminPasswordPolicyService")

public interface PasswordPolicyService extends ManagedObject {
    /**
    * Update the password policy for local accounts.
    * @param policy PasswordPolicy for local accounts.
    * @see PasswordPolicy 
    * 
    * @throws SsoAdminFaultInvalidPasswordPolicyFault
    *    
    * The exception "SsoAdminFaultInvalidPasswordPolicyFault" translates from the following SoapFaults:
    * 
    *  The sso admin exception invalid password policy detail.
    *  
    * 
    * @throws SsoFaultNotAuthenticated
    *    
    * The exception "SsoFaultNotAuthenticated" translates from the following SoapFaults:
    * 
    *  The sso exception authentication failed. Either no Credentials or invalid or expired Credentials were passed.
    *  
    * 
    * @throws SsoFaultNoPermission
    *    
    * The exception "SsoFaultNoPermission" translates from the following SoapFaults:
    * 
    *  The sso exception no system permission.
    *  
    * 
    * @throws SsoFaultInvalidCredentials
    *    
    * The exception "SsoFaultInvalidCredentials" translates from the following SoapFaults:
    * 
    *  The sso exception invalid credentials format.
    */
    @versionClass(version1.class)
    @wsdlName("UpdateLocalPasswordPolicy")
    @privilege("Sso.AdminServer.Administer")
    @faults({"SsoAdminFaultInvalidPasswordPolicyFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission", 
                   "SsoFaultInvalidCredentials"})
    void updateLocalPasswordPolicy(@name("policy") @versionClass(version1.class) PasswordPolicy policy, 
                                   Future<Void> __permit);
    /**
    * Get the password policy for local accounts.
    * 
    * @return PasswordPolicy for local accounts.
    * @see PasswordPolicy 
    * 
    * @throws SsoFaultNotAuthenticated
    *    
    * The exception "SsoFaultNotAuthenticated" translates from the following SoapFaults:
    * 
    *  The sso exception authentication failed. Either no Credentials or invalid or expired Credentials were passed.
    *  
    * 
    * @throws SsoFaultNoPermission
    *    
    * The exception "SsoFaultNoPermission" translates from the following SoapFaults:
    * 
    *  The sso exception no system permission.
    *  
    * 
    * @throws SsoFaultInvalidCredentials
    *    
    * The exception "SsoFaultInvalidCredentials" translates from the following SoapFaults:
    * 
    *  The sso exception invalid credentials format.
    */
    @versionClass(version1.class)
    @wsdlName("GetLocalPasswordPolicy")
    @privilege("System.Read")
    @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
    void getLocalPasswordPolicy(Future<PasswordPolicy> __permit);

}
