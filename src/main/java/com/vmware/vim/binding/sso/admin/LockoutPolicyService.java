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
 * Lockout policy service interface.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminLockoutPolicyService")

public interface LockoutPolicyService extends ManagedObject {
    /**
    * Get the current account lockout policy.
    * 
    * @return Result object with the current account lockout policy.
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
    @wsdlName("GetLockoutPolicy")
    @privilege("System.Read")
    @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
    void getLockoutPolicy(Future<LockoutPolicy> __permit);
    /**
    * Update account lockout policy.
    * @param policy Lockout policy.
    * 
    * The "AccountLockoutPolicy" specifies an update to the lockout policy.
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
    @wsdlName("UpdateLockoutPolicy")
    @privilege("Sso.AdminServer.Administer")
    @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
    void updateLockoutPolicy(@name("policy") @versionClass(version1.class) LockoutPolicy policy, 
                                              Future<Void> __permit);

}
