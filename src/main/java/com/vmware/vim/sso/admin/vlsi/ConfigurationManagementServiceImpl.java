/*
 * Serves token-service configuration requests over the remote binding by passing each one to a
 * ServerConfigurator. Every public method builds an anonymous VmodlEnhancer.VmodlMethod. Its
 * getAuditLog describes the request, often including the new value. Its call converts binding
 * types where needed and reads or writes the configurator. The method, the caller's future and the
 * class logger then go to VmodlEnhancer.invokeVmodlMethod. The signer identity can be changed
 * through two entry points that share updateSignerIdentity, and only setSignerIdentity checks a
 * user name, a password and a role itself.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.PasswordExpirationConfig;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.server.ims.Authenticator;
import com.vmware.vim.sso.admin.vlsi.util.Pair;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.admin.vlsi.util.VmodlTypeConvertions;
import com.vmware.vim.sso.vlsi.RoleMapper;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.security.PrivateKey;
import java.security.cert.CertPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationManagementServiceImpl extends ManagedObjectBase implements ConfigurationManagementService {

   private static final Log log = LogFactory.getLog(ConfigurationManagementServiceImpl.class);

   /**
    * Receives every configuration read and write, and the constructor validates it and both
    * collaborators below before assigning any field.
    */
   private final ServerConfigurator _serverConfig;
   /**
    * Read only by setSignerIdentity, to check the supplied administrator password.
    */
   private final Authenticator      _authenticator;
   /**
    * Read only by setSignerIdentity, to require at least the Administrator role.
    */
   private final RoleMapper         _roleMapper;

   public ConfigurationManagementServiceImpl(String moId, AdapterServer server, ServerConfigurator serverConfig,
         Authenticator authenticator, RoleMapper roleMapper) {
      super(moId, server);
      ValidateUtil.validateNotNull(serverConfig, "serverConfig");
      ValidateUtil.validateNotNull(authenticator, "authenticator");
      ValidateUtil.validateNotNull(roleMapper, "roleMapper");
      _serverConfig = serverConfig;
      _authenticator = authenticator;
      _roleMapper = roleMapper;
   }

   @Override
   public void getKnownCertificateChains(Future<CertificateChain[]> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<CertificateChain[]>() {
         @Override
         public String getAuditLog() {
            return "Get signing certificate chain";
         }

         @Override
         public CertificateChain[] call() {
            // Each known certificate path is converted to the binding CertificateChain form before
            // it is returned.
            return VmodlTypeConvertions.certPathsToVmodl(_serverConfig.getKnownCertificateChains());
         }
      }, future, log);
   }

   @Override
   public void getTrustedCertificates(Future<String[]> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<String[]>() {
         @Override
         public String getAuditLog() {
            return "Getting root certificates";
         }

         @Override
         public String[] call() {
            // The trusted certificates are returned in their string form, not as certificate
            // objects.
            return VmodlTypeConvertions.certificatesToVmodl(_serverConfig.getTrustedCertificates());
         }
      }, future, log);
   }

   @Override
   public void setNewSignerIdentity(final String signingKey, final CertificateChain signingCertificateChain,
         Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return "Setting new signer identity";
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            // Unlike setSignerIdentity, this entry makes no password or role check of its own
            // before it replaces the signing key and chain.
            updateSignerIdentity(signingKey, signingCertificateChain);
            // A call typed Void must still return a value, and null is the only value Void has.
            return null;
         }
      }, future, log);
   }

   @Override
   public void setSignerIdentity(final PrincipalId adminUser, final String adminPass, final String signingKey,
         final CertificateChain signingChain, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            // The audit text is built from the adminUser argument before any authentication, so it
            // names whoever was claimed.
            return String.format("User %s is setting signer identity", VmodlTypeConversions.fromVmodl(adminUser));
         }

         @Override
         public Void call() throws InvalidPrincipalException, NotAuthenticatedException {
            // Converted once and reused for authentication, for the role lookup and for both log
            // messages.
            com.vmware.vim.sso.PrincipalId userId = VmodlTypeConversions.fromVmodl(adminUser);
            // If authenticate throws, the role check and the identity update are both skipped.
            _authenticator.authenticate(userId, adminPass.toCharArray());

            // One format string serves both outcomes, with "denied" or "granted" filled into the
            // first placeholder and the user into the second.
            String msg = "'dynamic' privilege access %s to user %s for setting STS signing identity";
            // Administrator, or any role that isHigherOrEqualTo ranks at least as high, passes. A
            // lower role ends the call with NoPermissionException before the signer identity is
            // touched.
            if (!_roleMapper.getRole(userId).isHigherOrEqualTo(RoleMapper.Role.Administrator)) {
               throw new NoPermissionException(String.format(msg, "denied", userId));
            }
            // The guard avoids formatting the message when info logging is off.
            if (log.isInfoEnabled()) {
               log.info(String.format(msg, "granted", userId));
            }
            // Reached only after authentication and the role check have both succeeded.
            updateSignerIdentity(signingKey, signingChain);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getClockTolerance(Future<Long> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Long>() {
         @Override
         public String getAuditLog() {
            return "Retrieving clock tolerance";
         }

         @Override
         public Long call() {
            return _serverConfig.getClockTolerance();
         }
      }, future, log);
   }

   @Override
   public void setClockTolerance(final long milliseconds, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            // The new value goes into the audit text, so 5000 gives Setting clock tolerance to
            // '5000'.
            return String.format("Setting clock tolerance to '%d'", milliseconds);
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            // No range check is made here, and the value goes to the configurator as received.
            _serverConfig.setClockTolerance(milliseconds);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getDelegationCount(Future<Integer> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Integer>() {
         @Override
         public String getAuditLog() {
            return "Retrieving delegation count";
         }

         @Override
         public Integer call() throws NotAuthenticatedException {
            return _serverConfig.getDelegationCount();
         }
      }, future, log);
   }

   /**
    * The delegation count, renew count and both token lifetime pairs follow the clock tolerance
    * pattern: each getter returns the configurator's value unchanged, and each setter passes its
    * argument straight through and records it in the audit text.
    */
   @Override
   public void setDelegationCount(final int delegationCount, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format("Setting delegation count to '%d'", delegationCount);
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            _serverConfig.setDelegationCount(delegationCount);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getRenewCount(Future<Integer> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Integer>() {
         @Override
         public String getAuditLog() {
            return "Retrieving renew count";
         }

         @Override
         public Integer call() throws NotAuthenticatedException {
            return _serverConfig.getRenewCount();
         }
      }, future, log);
   }

   @Override
   public void setRenewCount(final int renewCount, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format("Setting renew count to '%d'", renewCount);
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            _serverConfig.setRenewCount(renewCount);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getMaximumBearerTokenLifetime(Future<Long> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Long>() {
         @Override
         public String getAuditLog() {
            return "Retrieving maximum bearer token lifetime";
         }

         @Override
         public Long call() throws NotAuthenticatedException {
            return _serverConfig.getMaximumBearerTokenLifetime();
         }
      }, future, log);
   }

   @Override
   public void setMaximumBearerTokenLifetime(final long maxLifetime, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format("Setting maximum bearer token lifetime to '%d'", maxLifetime);
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            _serverConfig.setMaximumBearerTokenLifetime(maxLifetime);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getMaximumHoKTokenLifetime(Future<Long> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Long>() {
         @Override
         public String getAuditLog() {
            return "Retrieving maximum HoK token lifetime";
         }

         @Override
         public Long call() throws NotAuthenticatedException {
            return _serverConfig.getMaximumHoKTokenLifetime();
         }
      }, future, log);
   }

   @Override
   public void setMaximumHoKTokenLifetime(final long maxLifetime, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return String.format("Setting maximum HoK token lifetime to '%d'", maxLifetime);
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            _serverConfig.setMaximumHoKTokenLifetime(maxLifetime);
            return null;
         }
      }, future, log);
   }

   @Override
   public void getPasswordExpirationConfiguration(Future<PasswordExpirationConfig> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<PasswordExpirationConfig>() {
         @Override
         public String getAuditLog() throws Exception {
            return "Retrieving password expiration configuration";
         }

         @Override
         public PasswordExpirationConfig call() throws Exception {
            // The configurator's configuration object is converted to the binding
            // PasswordExpirationConfig before it is returned.
            return VmodlTypeConversions.toVmodl(_serverConfig.getPasswordExpirationConfiguration());
         }
      }, future, log);
   }

   @Override
   public void updatePasswordExpirationConfiguration(final PasswordExpirationConfig config, Future<Void> future) {
      VmodlEnhancer.invokeVmodlMethod(new VmodlEnhancer.VmodlMethod<Void>() {
         @Override
         public String getAuditLog() {
            return "Updating password expiration configuration";
         }

         @Override
         public Void call() throws NotAuthenticatedException {
            // The binding config is converted to the configurator's type first, so the
            // configurator never receives the binding object.
            _serverConfig.updatePasswordExpirationConfiguration(VmodlTypeConversions.fromVmodl(config));
            return null;
         }
      }, future, log);
   }

   /**
    * Shared by both signer identity setters. It converts the key string and the chain together,
    * then gives the resulting private key and certificate path to the configurator in a single
    * call.
    */
   private void updateSignerIdentity(String signingKey, CertificateChain signingChain) throws NotAuthenticatedException {
      // The conversion returns both values as a Pair, with the private key first and the
      // certificate path second.
      Pair<PrivateKey, CertPath> pair = VmodlTypeConvertions.privateKeyCertPathPairFromVmodl(signingKey, signingChain);
      _serverConfig.setNewSignerIdentity(pair.getFirst(), pair.getSecond());
   }
}
