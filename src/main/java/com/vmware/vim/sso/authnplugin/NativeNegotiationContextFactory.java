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
 * A native GSSAPI implementation of the {@link NegotiationContextFactory} interface.
 */
public class NativeNegotiationContextFactory implements NegotiationContextFactory {
   /**
    * The name of the configuration property that holds a list of SPNs (service
    * names) that the server's keytable supports.
    */
   private final static String CONFIG_PROPERTY_ACCEPTOR_NAMES
      = "com.vmware.vim.sso.gss-authn.plugin.krb5-acceptor-names";

   private final static String CONFIG_META_DEFAULT
      = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".default_value";

   private final static String CONFIG_META_TYPE
      = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".type";

   private final static String CONFIG_META_SENSITIVE
      = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".sensitive";

   private final static String CONFIG_META_MULTI
      = CONFIG_PROPERTY_ACCEPTOR_NAMES + ".multi_value";

   private final static Log log = LogFactory.getLog(NativeNegotiationContextFactory.class);

   private final LibGssApi _nativeLibrary;

   /**
    * Initializes the factory instance. Loads the native GSSAPI library.
    *
    * @param nativeLibrary the name of the native library to be used (e.g. libgssapi_krb5)
    * @param serviceKeytab explicitly sets the keytab file to be used by the native kerberos-handling library
    */
   public NativeNegotiationContextFactory(String nativeLibrary, String serviceKeytab) throws NegotiationException {
      this(nativeLibrary);

      if (serviceKeytab != null && !serviceKeytab.isEmpty()) {
         setServiceKeytab(serviceKeytab);
      }
   }

   public NativeNegotiationContextFactory(String nativeLibrary){
      log.trace("Constructor");
      log.info(String.format("Loading native GSS-API library: %s", nativeLibrary));
      // Loads the library by name through JNA; a load failure is thrown here, not turned into
      // NegotiationException.
      _nativeLibrary = (LibGssApi) Native.loadLibrary(nativeLibrary, LibGssApi.class);
   }

   @Override
   public NegotiationContext create() throws NegotiationException {
      // Acceptor names are re-read from configuration for each new context, so changes take effect
      // without restarting.
      return new NativeGssNegotiationContext(_nativeLibrary, getAcceptorNames());
   }

   /**
    * Registers the named keytab as the acceptor identity through
    * krb5_gss_register_acceptor_identity.
    *
    * @param keytab the absolute path to the keytab
    * @throws NegotiationException
    */
   private void setServiceKeytab(String keytab) throws NegotiationException {
      // Check that the keytab file exists before registering it.
      if (new File(keytab).exists()) {
         log.trace("Set service identity keytable to: " + keytab);
         // Runs only when the file exists; a missing keytab is logged and skipped, so the
         // library's default keytab stays in use.
         int major = _nativeLibrary.krb5_gss_register_acceptor_identity(keytab);
         new GssHelper(_nativeLibrary).checkStatus("krb5_gss_register_acceptor_identity", major, 0);
      } else {
         log.warn("The configured keytab file does not exist: " + keytab);
      }
   }

   private String[] getAcceptorNames() throws NegotiationException  {
      final String serviceId = IMSGUID.DEPLOYMENT_ID.getId();
      ConfigurationService configSvc = (ConfigurationService)
               ComponentUtils.getBean("ReadOnlyConfigurationService");
      try {
         final String serviceConfigKey = NativeNegotiationContextFactory.CONFIG_PROPERTY_ACCEPTOR_NAMES;

         Map<String, Object> config = configSvc.getConfiguration(
                  serviceId, serviceConfigKey);

         @SuppressWarnings("unchecked")
         Collection<String> names = (Collection<String>)
                  config.get(serviceConfigKey);

         // Assumes the property is present; a missing key makes names null and this call throw.
         if (names.isEmpty()) {
            return new String[] { };
         } else {
            return names.toArray(new String[names.size()]);
         }
      } catch (ClassCastException e) {
         String message = String.format("GSS Authn plugin misconfiguration: " +
                  "the configured `%s' contains value of unknown type",
                  NativeNegotiationContextFactory.CONFIG_PROPERTY_ACCEPTOR_NAMES);
         log.error(message, e);
         return new String[] { };

      } catch (InsufficientPrivilegeException e) {
         log.error(e.getMessage(), e);
         throw new NegotiationException(e);
      } catch (DataNotFoundException e) {
         // There is no service configuration record for this component.
         // Create the configuration metadata so the deployer can
         // supply the required settings.
         ConfigurationService trustedConfigSvc = (ConfigurationService)
                  ComponentUtils.getBean("TrustedConfigurationService");
         createConfigMetadata(trustedConfigSvc);

         return new String[] { };
      } catch (SystemException e) {
         log.error("Unexpected exception getting GSS plugin configuration", e);
         throw new NegotiationException(e);
      }
   }

   private static void createConfigMetadata(ConfigurationService configService) {
      Map<String, Object> configMetadata = new HashMap<String, Object>();
      configMetadata.put(CONFIG_META_DEFAULT, Collections.emptyList());
      // The type code is passed through to the configuration service as it stands.
      configMetadata.put(CONFIG_META_TYPE, 503);
      configMetadata.put(CONFIG_META_SENSITIVE, String.valueOf(false));
      configMetadata.put(CONFIG_META_MULTI, String.valueOf(true));

      try {
         configService.installMetadata(IMSGUID.DEPLOYMENT_ID.getId(), configMetadata);
      } catch (InvalidConfigurationException e) {
         log.fatal("BUG: Could not create GSS plugin configuration metadata. " +
                  "Please report this issue as a BUG.", e);
         throw new RuntimeException(e);
      } catch (DuplicateDataException e) {
         // If the configuration data is already installed, this is not an error,
         // and we can simply proceed. This is because `createConfigMetadata' may
         // be called concurrently.
         log.info("Configuration metadata already created (race?). Nothing to do.");
         log.trace(e.getMessage(), e);
      } catch (LocalizableException e) {
         log.fatal("Unexpected exception while creating configuration metadata", e);
         throw new RuntimeException(e);
      }
   }
}
