/*
 * Builds NativeGssNegotiationContext instances bound to a native GSS-API library loaded with JNA.
 * The two-argument constructor loads the library, then registers a service keytab, doing each only
 * when its value is non-empty; the one-argument constructor only loads the library. Every create
 * call reads the Kerberos acceptor names from the read-only configuration service, so
 * configuration changes apply to contexts created later. If the key has no metadata yet, it is
 * installed through the trusted configuration service and that call falls back to the default
 * acceptor credentials.
 */
package com.vmware.vim.sso.authnplugin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.sun.jna.Native;
import com.vmware.vim.sso.authnplugin.ffi.GssHelper;
import com.vmware.vim.sso.authnplugin.ffi.LibGssApi;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A factory for getting native NegotiationContext object handlers.
 */
public class NativeNegotiationContextFactory implements NegotiationContextFactory {

   /**
    * Key for getting the Kerberos (Active Directory) principal names of the service identity.
    */
   private static final String CONFIG_PROPERTY_ACCEPTOR_NAMES =
      "com.vmware.vim.sso.gss-authn.plugin.krb5-acceptor-names";

   /**
    * The metadata keys are the property name plus a suffix, e.g. the type key ends in
    * ".krb5-acceptor-names.type".
    */
   private static final String CONFIG_META_DEFAULT = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".default_value";
   private static final String CONFIG_META_TYPE = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".type";
   private static final String CONFIG_META_SENSITIVE = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".sensitive";
   private static final String CONFIG_META_MULTI = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".multi_value";

   private static final Log log = LogFactory.getLog(NativeNegotiationContextFactory.class);

   /**
    * Shared by every context this factory creates.
    */
   private LibGssApi _nativeLibrary;

   public NativeNegotiationContextFactory(String nativeLibrary, String serviceKeytab) throws NegotiationException {
      // The library is loaded before the keytab is registered, because registration calls into the
      // loaded library.
      if (nativeLibrary != null && !nativeLibrary.isEmpty())
         setNativeLibrary(nativeLibrary);
      if (serviceKeytab != null && !serviceKeytab.isEmpty())
         setServiceKeytab(serviceKeytab);
   }

   public NativeNegotiationContextFactory(String nativeLibrary) {
      this._nativeLibrary = (LibGssApi) Native.loadLibrary(nativeLibrary, LibGssApi.class);
   }

   private void setNativeLibrary(String nativeLibrary) {
      log.info(String.format("Loading native GSS-API library: %s", nativeLibrary));
      this._nativeLibrary = (LibGssApi) Native.loadLibrary(nativeLibrary, LibGssApi.class);
   }

   public NegotiationContext create() throws NegotiationException {
      return new NativeGssNegotiationContext(this._nativeLibrary, getAcceptorNames());
   }

   /**
    * Registers the given keytab file as the service identity, if the file exists.
    */
   private void setServiceKeytab(String keytab) throws NegotiationException {
      // A missing keytab only logs a warning; construction still succeeds.
      if (new File(keytab).exists()) {
         log.trace("Set service identity keytable to: " + keytab);
         int major = this._nativeLibrary.krb5_gss_register_acceptor_identity(keytab);
         // The registration call returns only a major status, so 0 is passed as the minor status.
         new GssHelper(this._nativeLibrary).checkStatus("krb5_gss_register_acceptor_identity", major, 0);
      } else {
         log.warn("The configured keytab file does not exist: " + keytab);
      }
   }

   private String[] getAcceptorNames() throws NegotiationException {
      ConfigurationService configSvc =
         (ConfigurationService) ComponentUtils.getBean("ReadOnlyConfigurationService");
      try {
         Map<String, Object> config = configSvc.getConfiguration(
            IMSGUID.DEPLOYMENT_ID.getId(),
            CONFIG_PROPERTY_ACCEPTOR_NAMES
         );
         // implicitly assuming STRING_COLLECTION
         Collection<String> names = (Collection<String>) config.get(CONFIG_PROPERTY_ACCEPTOR_NAMES);
         // An empty list yields an empty array, which makes the new context use the default
         // Kerberos and NTLM SSP credentials.
         return names.isEmpty() ? new String[0] : names.toArray(new String[names.size()]);
      } catch (ClassCastException e) {
         String message = String.format(
            "GSS Authn plugin misconfiguration: the configured `%s' contains value of unknown type",
            CONFIG_PROPERTY_ACCEPTOR_NAMES);
         log.error(message, e);
         // A value of the wrong type is logged and treated like an empty list rather than failing
         // the negotiation.
         return new String[0];
      } catch (InsufficientPrivilegeException e) {
         log.error(e.getMessage(), e);
         throw new NegotiationException(e);
      } catch (DataNotFoundException e) {
         // create the missing configuration metadata
         ConfigurationService trustedCfgSvc =
            (ConfigurationService) ComponentUtils.getBean("TrustedConfigurationService");
         // A missing entry means the metadata has not been installed yet; once it is installed,
         // later reads find its empty-list default.
         createConfigMetadata(trustedCfgSvc);
         return new String[0];
      } catch (SystemException e) {
         log.error("Unexpected exception getting GSS plugin configuration", e);
         throw new NegotiationException(e);
      }
   }

   /**
    * Declares the acceptor-names property as multi-valued and not sensitive, with an empty list as
    * its default.
    */
   private static void createConfigMetadata(ConfigurationService configService) {
      Map<String, Object> configMetadata = new HashMap<String, Object>();
      configMetadata.put(CONFIG_META_DEFAULT, Collections.emptyList());
      configMetadata.put(CONFIG_META_TYPE, 503);
      configMetadata.put(CONFIG_META_SENSITIVE, String.valueOf(false));
      configMetadata.put(CONFIG_META_MULTI, String.valueOf(true));
      try {
         configService.installMetadata(IMSGUID.DEPLOYMENT_ID.getId(), configMetadata);
      } catch (InvalidConfigurationException e) {
         log.fatal("BUG: Could not create GSS plugin configuration metadata. Please report this issue as a BUG.", e);
         throw new RuntimeException(e);
      } catch (DuplicateDataException e) {
         // Another caller installed the same metadata first, so there is nothing left to do.
         log.info("Configuration metadata already created (race?). Nothing to do.");
         log.trace(e.getMessage(), e);
      } catch (LocalizableException e) {
         log.fatal("Unexpected exception while creating configuration metadata", e);
         throw new RuntimeException(e);
      }
   }
}
