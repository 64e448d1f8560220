/*
 * Declares the admin-server settings interface for the signing identity, trusted certificates,
 * clock tolerance, delegation and renew counts, token lifetimes and password expiration. It also
 * declares CertificateChain, the data type that carries signing chains. Most settings come as
 * getter and setter pairs. Reads are declared with System.Read or System.Anonymous. Writes are
 * declared with Sso.AdminServer.Administer, except setSignerIdentity, whose privilege is
 * "dynamic". Each method returns void and hands its result to a trailing Future.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.secret;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

@managed
@versionClass(version1.class)
@wsdlName("SsoAdminConfigurationManagementService")
public interface ConfigurationManagementService extends ManagedObject {

   @versionClass(version1.class)
   @wsdlName("GetKnownCertificateChains")
   @privilege("System.Anonymous")
   @list
   @faults("SsoFaultInvalidCredentials")
   public void getKnownCertificateChains(@list Future<CertificateChain[]>
          _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetTrustedCertificates")
   @privilege("System.Anonymous")
   @map
   @faults("SsoFaultInvalidCredentials")
   public void getTrustedCertificates(@map Future<String[]> _returnValue);

   @versionClass(version1.class)
   @wsdlName("SetNewSignerIdentity")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void setNewSignerIdentity(@name("signingKey") @versionClass(version1.class) @secret String signingKey,
          @name("signingCertificateChain") @versionClass(version1.class) CertificateChain signingCertificateChain,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("SetSignerIdentity")
   @privilege("dynamic")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void setSignerIdentity(@name("adminUser") @versionClass(version1.class) PrincipalId adminUser,
          @name("adminPass") @versionClass(version1.class) @secret String adminPass,
          @name("signingKey") @versionClass(version1.class) @secret String signingKey,
          @name("signingCertificateChain") @versionClass(version1.class) CertificateChain signingCertificateChain,
          Future<Void> _returnValue);

   /**
    * Declared with System.Anonymous, so it sits alongside the certificate reads rather than the
    * System.Read getters.
    */
   @versionClass(version1.class)
   @wsdlName("GetClockTolerance")
   @privilege("System.Anonymous")
   @faults("SsoFaultInvalidCredentials")
   public void getClockTolerance(Future<Long> _returnValue);

   /**
    * The parameter is named milliseconds and is a primitive long, so a value must always be
    * supplied; it pairs with the Long from getClockTolerance.
    */
   @versionClass(version1.class)
   @wsdlName("SetClockTolerance")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void setClockTolerance(@name("milliseconds") @versionClass(version1.class) long milliseconds,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetDelegationCount")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getDelegationCount(Future<Integer> _returnValue);

   /**
    * This setter declares only SsoFaultNotAuthenticated and SsoFaultInvalidCredentials, so callers
    * see a shorter fault list than for setRenewCount.
    */
   @versionClass(version1.class)
   @wsdlName("SetDelegationCount")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultInvalidCredentials"})
   public void setDelegationCount(@name("delegationCount") @versionClass(version1.class) int delegationCount,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetRenewCount")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getRenewCount(Future<Integer> _returnValue);

   @versionClass(version1.class)
   @wsdlName("SetRenewCount")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void setRenewCount(@name("renewCount") @versionClass(version1.class) int renewCount,
          Future<Void> _returnValue);

   /**
    * Bearer and holder-of-key tokens have separate lifetime limits, each with its own getter and
    * setter pair taking or returning a long.
    */
   @versionClass(version1.class)
   @wsdlName("GetMaximumBearerTokenLifetime")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getMaximumBearerTokenLifetime(Future<Long> _returnValue);

   @versionClass(version1.class)
   @wsdlName("SetMaximumBearerTokenLifetime")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void setMaximumBearerTokenLifetime(@name("maxLifetime") @versionClass(version1.class) long maxLifetime,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetMaximumHoKTokenLifetime")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getMaximumHoKTokenLifetime(Future<Long> _returnValue);

   @versionClass(version1.class)
   @wsdlName("SetMaximumHoKTokenLifetime")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void setMaximumHoKTokenLifetime(@name("maxLifetime") @versionClass(version1.class) long maxLifetime,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetPasswordExpirationConfiguration")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getPasswordExpirationConfiguration(Future<PasswordExpirationConfig>
          _returnValue);

   /**
    * Takes the same PasswordExpirationConfig type that getPasswordExpirationConfiguration returns,
    * so a value read there can be changed and sent back.
    */
   @versionClass(version1.class)
   @wsdlName("UpdatePasswordExpirationConfiguration")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void updatePasswordExpirationConfiguration(@name(
          "config") @versionClass(version1.class) PasswordExpirationConfig
          config, Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("SsoAdminConfigurationManagementServiceCertificateChain")
   @data
   @propertyOrder("certificates")
   public class CertificateChain extends DynamicDataImpl {

      /**
       * Leaves certificates null until setCertificates or the array constructor supplies one.
       */
      public CertificateChain() {
      }

      private static final long serialVersionUID = 1L;

      /**
       * Public and also reachable through the accessors, which read and write this reference
       * directly, so the caller's array is shared rather than copied.
       */
      public String[] certificates;

      @map
      @versionClass(version1.class)
      public String[] getCertificates () {
         return certificates;
      }

      @map
      @versionClass(version1.class)
      public void setCertificates(String[] certificates) {
         this.certificates = certificates;
      }

      /**
       * Stores the given array reference as is; passing null gives the same state as the
       * no-argument constructor.
       */
      public CertificateChain(String[] certificates)
      {
         this.certificates = certificates;
      }

      @Override
      public String toString() {
         // 40 is only the starting capacity; the builder grows as the class name and fields are
         // appended.
         StringBuilder objString = new StringBuilder(40);
         objString.append("com.vmware.vim.binding.sso.admin." +
               "ConfigurationManagementService.CertificateChain");
         objString.append(":\n");
         objString.append("certificates");
         objString.append(" = ");
         objString.append(this.certificates);
         objString.append("\n");
         // The superclass's toString is appended last, after an "inherited from" label, so its
         // state follows this class's field.
         objString.append("inherited from ");
         objString.append(super.toString());
         return objString.toString();
      }
   }
}
