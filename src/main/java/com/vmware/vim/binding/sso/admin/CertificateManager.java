/*
 * Declares the remote interface for certificates held by the admin server: they are added as
 * strings, listed, and found or removed by fingerprint. Each method returns void and delivers its
 * result through a trailing Future. Add and delete are declared with Sso.AdminServer.Administer
 * while the two reads need only System.Read, and all four declare the same three faults.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

@managed
@versionClass(version1.class)
@wsdlName("SsoAdminCertificateManager")
public interface CertificateManager extends ManagedObject {

   /**
    * The Boolean outcome arrives through the Future rather than as a return value.
    */
   @versionClass(version1.class)
   @wsdlName("AddCertificate")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
   public void addCertificate(@name("certificate") @versionClass(version1.class) String certificate,
          Future<Boolean> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetAllCertificates")
   @privilege("System.Read")
   @map
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
   public void getAllCertificates(@optional @map Future<String[]> _returnValue);

   @versionClass(version1.class)
   @wsdlName("FindCertificate")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
   public void findCertificate(@name("fingerprint") @versionClass(version1.class) String fingerprint,
          @optional Future<String> _returnValue);

   /**
    * Uses the same fingerprint key as findCertificate, so a fingerprint from a lookup can be
    * passed here directly.
    */
   @versionClass(version1.class)
   @wsdlName("DeleteCertificate")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
   public void deleteCertificate(@name("fingerprint") @versionClass(version1.class) String fingerprint,
          Future<Boolean> _returnValue);
}
