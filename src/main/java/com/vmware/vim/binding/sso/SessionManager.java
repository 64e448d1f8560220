/*
 * Declares the session endpoint of the sign-on binding as a managed-object interface whose methods
 * return void and hand each result to a trailing Future parameter. Every operation is declared
 * with the System.Anonymous privilege. setLocale is the only call that takes an argument besides
 * its Future.
 */
package com.vmware.vim.binding.sso;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.map;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.readonly;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

@managed
@versionClass(version1.class)
@wsdlName("SsoSessionManager")
public interface SessionManager extends ManagedObject {

   /**
    * Exposed as the read-only property defaultLocale rather than as a named operation; the locale
    * string arrives through the Future.
    */
   @readonly
   @name("defaultLocale")
   @privilege("System.Anonymous")
   @versionClass(version1.class)
   public void getDefaultLocale(Future<String> _returnValue);

   @readonly
   @name("supportedLocales")
   @privilege("System.Anonymous")
   @versionClass(version1.class)
   @map
   public void getSupportedLocales(Future<String[]> _returnValue);

   /**
    * Login takes no credentials parameter here, and SsoFaultInvalidCredentials is the only fault
    * it declares.
    */
   @versionClass(version1.class)
   @wsdlName("Login")
   @privilege("System.Anonymous")
   @faults("SsoFaultInvalidCredentials")
   public void login(Future<Void> _returnValue);

   @versionClass(version1.class)
   @wsdlName("Logout")
   @privilege("System.Anonymous")
   @faults("InvalidRequest")
   public void logout(Future<Void> _returnValue);

   /**
    * The caller passes the new locale and gets a String back through the Future.
    */
   @versionClass(version1.class)
   @wsdlName("SetLocale")
   @privilege("System.Anonymous")
   public void setLocale(@name("locale") @versionClass(version1.class) String locale,
          Future<String> _returnValue);

   @versionClass(version1.class)
   @wsdlName("GetLocale")
   @privilege("System.Anonymous")
   public void getLocale(Future<String> _returnValue);
}
