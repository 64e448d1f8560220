/*
 * Declares the admin-server interface for identity domains. It can probe a directory service, add,
 * update and delete external domains, register the local OS domain, list domains and choose
 * default domains. It also declares AuthenticationCredentails, the data type sent with
 * authentication settings. probeConnectivity and addExternalDomain take the same
 * authenticationType string and optional credentials, so a setting can be checked before a domain
 * is created. Once created, domains are addressed by name for find, update and delete.
 * getSslCertificateManager returns a reference to a CertificateManager managed object rather than
 * data.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.managedObjectType;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.secret;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;

@managed
@versionClass(version1.class)
@wsdlName("SsoAdminDomainManagementService")
public interface DomainManagementService extends ManagedObject {

   /**
    * Takes a java.net.URI plus an authentication type string, with credentials optional. Besides
    * the common three faults, it declares SsoAdminFaultDirectoryServiceConnectionFault.
    */
   @versionClass(version1.class)
   @wsdlName("ProbeConnectivity")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoAdminFaultDirectoryServiceConnectionFault",
         "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void probeConnectivity(@name("serviceUri") @versionClass(version1.class) URI serviceUri,
          @name("authenticationType") @versionClass(
          version1.class) String authenticationType,
          @name("authnCredentials") @versionClass(version1.class) @optional AuthenticationCredentails authnCredentials,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("AddExternalDomain")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoAdminFaultDuplicateDomainNameFault",
         "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void addExternalDomain(@name("serverType") @versionClass(version1.class) String serverType,
          @name("domainName") @versionClass(
          version1.class) String domainName,
          @name("domainAlias") @versionClass(version1.class) @optional String domainAlias,
          @name("details") @versionClass(version1.class) ExternalDomainDetails details,
          @name("authenticationType") @versionClass(
          version1.class) String authenticationType,
          @name("authnCredentials") @versionClass(version1.class) @optional AuthenticationCredentails authnCredentials,
          Future<Void> _returnValue);

   /**
    * Needs only a name, unlike addExternalDomain; it declares both
    * SsoAdminFaultDuplicateDomainNameFault and SsoAdminFaultLocalOSDomainRegistrationFault.
    */
   @versionClass(version1.class)
   @wsdlName("RegisterLocalOSDomain")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoAdminFaultDuplicateDomainNameFault",
         "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials", "SsoAdminFaultLocalOSDomainRegistrationFault"})
   public void registerLocalOSDomain(@name("domainName") @versionClass(version1.class) String domainName,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetDomains")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getDomains(Future<Domains> _returnValue);

   @versionClass(version1.class)
   @wsdlName("FindExternalDomain")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void findExternalDomain(@name("name") @versionClass(version1.class) String name,
          @optional Future<ExternalDomain> _returnValue);

   /**
    * This is the only domain query declared with System.Anonymous.
    */
   @versionClass(version1.class)
   @wsdlName("GetSystemDomainName")
   @privilege("System.Anonymous")
   @faults("SsoFaultInvalidCredentials")
   public void getSystemDomainName(Future<String> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetLocalOSDomainName")
   @privilege("System.Read")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getLocalOSDomainName(@optional Future<String> _returnValue);

   /**
    * Replaces the details of an existing domain found by name, and declares
    * SsoAdminFaultDomainNotFoundFault.
    */
   @versionClass(version1.class)
   @wsdlName("UpdateExternalDomainDetails")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoAdminFaultDomainNotFoundFault",
         "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void updateExternalDomainDetails(@name("name") @versionClass(version1.class) String name,
          @name("details") @versionClass(version1.class) ExternalDomainDetails details,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("UpdateExternalDomainAuthnType")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoAdminFaultDomainNotFoundFault",
         "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void updateExternalDomainAuthnType(@name("name") @versionClass(version1.class) String name,
          @name("authnType") @versionClass(version1.class) String authnType,
          @name("authnCredentials") @versionClass(version1.class) @optional AuthenticationCredentails authnCredentials,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("DeleteDomain")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoAdminFaultDomainNotFoundFault",
         "SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void deleteDomain(@name("name") @versionClass(version1.class) String name,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetSslCertificateManager")
   @privilege("System.Anonymous")
   @faults("SsoFaultInvalidCredentials")
   public void getSslCertificateManager(@managedObjectType(
        "com.vmware.vim.binding.sso.admin.CertificateManager") Future<ManagedObjectReference>
          _returnValue);

   @versionClass(version1.class)
   @wsdlName("SetDefaultDomains")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoAdminFaultDomainNotFoundFault",
         "SsoAdminFaultDuplicateDomainNameFault", "SsoFaultNotAuthenticated",
         "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
   public void setDefaultDomains(@name("domainNames") @versionClass(version1.class) @optional @map String[] domainNames,
          Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetDefaultDomains")
   @privilege("Sso.AdminServer.Administer")
   @map
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials"})
   public void getDefaultDomains(@optional @map Future<String[]> _returnValue);

   @versionClass(version1.class)
   @wsdlName("SsoAdminDomainManagementServiceAuthenticationCredentails")
   @data
   @propertyOrder({"username", "password"})
   public class AuthenticationCredentails extends DynamicDataImpl {

      public AuthenticationCredentails() {
      }

      private static final long serialVersionUID = 1L;

      public String username;

      @versionClass(version1.class)
      public String getUsername () {
         return username;
      }

      @versionClass(version1.class)
      public void setUsername(String username) {
         this.username = username;
      }

      // Public like username, but its getter and setter carry @secret and toString masks it.
      public String password;

      @secret @versionClass(version1.class)
      public String getPassword () {
         return password;
      }

      @secret @versionClass(version1.class)
      public void setPassword(String password) {
         this.password = password;
      }

      // Stores both values as given; either may be null.
      public AuthenticationCredentails(String username, String password)
      {
         this.username = username;
         this.password = password;
      }

      @Override
      public String toString() {
         // 80 is only an initial capacity; the builder grows as needed.
         StringBuilder objString = new StringBuilder(80);
         objString.append("com.vmware.vim.binding.sso.admin." +
               "DomainManagementService.AuthenticationCredentails");
         objString.append(":\n");
         objString.append("username");
         objString.append(" = ");
         objString.append(this.username);
         objString.append(",\n");
         objString.append("password");
         objString.append(" = ");
         // The password never appears in the text. A null prints "password = null" and any other
         // value, even an empty string, prints "password = (not shown)", while username is printed
         // verbatim.
         if(this.password == null) {
            objString.append("null");
         } else {
            objString.append("(not shown)");
         }
         objString.append("\n");
         // The superclass's toString follows an "inherited from" label, after both fields.
         objString.append("inherited from ");
         objString.append(super.toString());
         return objString.toString();
      }
   }
}
