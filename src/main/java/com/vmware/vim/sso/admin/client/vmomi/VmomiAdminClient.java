package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.binding.sso.SessionManager;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService;
import com.vmware.vim.binding.sso.admin.ConfigurationManagementService.CertificateChain;
import com.vmware.vim.binding.sso.admin.ReplicationService;
import com.vmware.vim.binding.sso.admin.ServiceContent;
import com.vmware.vim.binding.sso.fault.InvalidCredentials;
import com.vmware.vim.binding.sso.fault.NoPermission;
import com.vmware.vim.binding.sso.fault.NotAuthenticated;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.sso.admin.PasswordExpirationConfig;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.InvalidCredentialsException;
import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Admin client over the admin web service: the admin API calls become calls of the managed
 * objects the service content names.
 */
final class VmomiAdminClient implements AdminClient {

   private final Client _client;
   private final SessionManager _sessionManager;
   /**
    * True only when the factory logged in with a token. dispose logs out only then.
    */
   private final boolean _loggedIn;
   private final ConfigurationManagementService _configuration;
   private final ReplicationService _replication;

   /**
    * The stubs are made once, from the managed object references in the service content. All views
    * share them and the client's session.
    */
   VmomiAdminClient(Client client, ServiceContent content, SessionManager sessionManager, boolean loggedIn) {
      _client = client;
      _sessionManager = sessionManager;
      _loggedIn = loggedIn;
      _configuration = client.createStub(ConfigurationManagementService.class, content
         .getConfigurationManagementService());
      _replication = client.createStub(ReplicationService.class, content.getReplicationService());
   }

   @Override
   public ServerConfigurator getServerConfigurator() {
      // Returns a new view on each call. The view holds no state, so any number of views may
      // coexist.
      return new RemoteServerConfigurator();
   }

   @Override
   public Replication getReplication() {
      return new RemoteReplication();
   }

   @Override
   public void dispose() {
      // Logs out only a logged-in client. Other logout failures still propagate, but only after
      // the shutdown below.
      try {
         if (_loggedIn) {
            // the logout must come unsigned
            _client.setSamlToken(null);
            BlockingFuture<Void> logout = new BlockingFuture<Void>();
            _sessionManager.logout(logout);
            get(logout);
         }
      } catch (NotAuthenticatedException e) {
         // already logged out
      } finally {
         // Runs whether or not the logout succeeded, so the connection is always shut down.
         _client.shutdown();
      }
   }

   /**
    * Waits for the call and turns its fault into the admin API's exception.
    */
   static <T> T get(BlockingFuture<T> future) throws NotAuthenticatedException {
      // The order of the checks matters. The specific fault types are tested before the
      // MethodFault catch-all, so a specific fault that is also a MethodFault still maps to its
      // own exception.
      try {
         return future.get();
      } catch (InterruptedException e) {
         // Restores the interrupt flag that catching the exception cleared, so callers further up
         // still see the interruption.
         Thread.currentThread().interrupt();
         throw new InternalError("Interrupted waiting for the server", e);
      } catch (ExecutionException e) {
         Throwable fault = e.getCause();
         if (fault instanceof InvalidCredentials) {
            throw new InvalidCredentialsException("The server does not accept the credentials", (Exception) fault);
         }
         if (fault instanceof NotAuthenticated) {
            throw new NotAuthenticatedException("The call needs an authenticated user", fault);
         }
         if (fault instanceof NoPermission) {
            // Only a fixed message reaches the caller. The fault is neither attached nor quoted.
            throw new NoPermissionException("The user has not the rights the call needs");
         }
         if (fault instanceof NotSupported) {
            // Only the fault's message is kept. The fault is not attached as the cause.
            throw new UnsupportedOperationException(fault.getMessage());
         }
         if (fault instanceof InvalidRequest) {
            throw new IllegalArgumentException(fault.getMessage(), fault);
         }
         if (fault instanceof MethodFault) {
            throw new InternalError("The server failed: " + fault.getMessage(), fault);
         }
         // Any cause that is not a MethodFault ends here, including a null cause.
         throw new ServerCommunicationException("Cannot communicate with the admin server", fault);
      }
   }

   /**
    * The ServerConfigurator methods declare no NotAuthenticatedException. A missing authentication
    * is therefore reported as the unchecked InvalidCredentialsException.
    */
   private static <T> T getAuthenticated(BlockingFuture<T> future) {
      try {
         return get(future);
      } catch (NotAuthenticatedException e) {
         throw new InvalidCredentialsException(e.getMessage(), e);
      }
   }

   /**
    * Unlike the configurator, these calls use get directly, so NotAuthenticatedException reaches
    * the caller as Replication declares.
    */
   private final class RemoteReplication implements Replication {

      @Override
      public InputStream exportFullState() throws NotAuthenticatedException {
         BlockingFuture<Binary> state = new BlockingFuture<Binary>();
         _replication.exportFullState(state);
         return VmodlTypeConversions.fromVmodl(get(state));
      }

      @Override
      public void importFullState(InputStream fullState) throws NotAuthenticatedException, IOException {
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         _replication.importFullState(VmodlTypeConversions.toVmodl(fullState), done);
         get(done);
      }
   }

   /**
    * Every call blocks until the server answers. Failures arrive as the exceptions get maps them
    * to.
    */
   private final class RemoteServerConfigurator implements ServerConfigurator {

      @Override
      public Set<CertPath> getKnownCertificateChains() {
         BlockingFuture<CertificateChain[]> chains = new BlockingFuture<CertificateChain[]>();
         _configuration.getKnownCertificateChains(chains);
         // A null array from the server gives an empty set, never null.
         Set<CertPath> result = new HashSet<CertPath>();
         CertificateChain[] value = getAuthenticated(chains);
         if (value != null) {
            for (CertificateChain chain : value) {
               List<X509Certificate> certificates = new ArrayList<X509Certificate>();
               for (String certificate : chain.getCertificates()) {
                  certificates.add(VmodlTypeConversions.certificateFromVmodl(certificate));
               }
               try {
                  // Each chain becomes an X.509 CertPath in the order the server sent the
                  // certificates. Equal chains collapse to one set entry, since CertPath equality
                  // compares the certificate lists. One unparseable chain fails the whole call
                  // instead of being skipped.
                  result.add(CertificateFactory.getInstance("X.509").generateCertPath(certificates));
               } catch (CertificateException e) {
                  throw new InternalError("Invalid certificate chain from the server", e);
               }
            }
         }
         return result;
      }

      @Override
      public Set<X509Certificate> getTrustedCertificates() {
         BlockingFuture<String[]> certificates = new BlockingFuture<String[]>();
         _configuration.getTrustedCertificates(certificates);
         // A null array gives an empty set. Duplicate certificates collapse to one entry.
         Set<X509Certificate> result = new HashSet<X509Certificate>();
         String[] value = getAuthenticated(certificates);
         if (value != null) {
            for (String certificate : value) {
               result.add(VmodlTypeConversions.certificateFromVmodl(certificate));
            }
         }
         return result;
      }

      @Override
      public void setNewSignerIdentity(PrivateKey signingKey, CertPath signingCertificateChain) {
         List<String> chain = new ArrayList<String>();
         // Every certificate of the chain must be an X509Certificate. Any other type throws
         // ClassCastException before anything is sent.
         for (Certificate certificate : signingCertificateChain.getCertificates()) {
            chain.add(VmodlTypeConversions.certificateToVmodl((X509Certificate) certificate));
         }
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         // The key is sent as Base64 text of its getEncoded bytes, together with its chain in a
         // single call.
         _configuration.setNewSignerIdentity(Base64.getEncoder().encodeToString(signingKey.getEncoded()),
            new CertificateChain(chain.toArray(new String[chain.size()])), done);
         getAuthenticated(done);
      }

      @Override
      public PasswordExpirationConfig getPasswordExpirationConfiguration() {
         BlockingFuture<com.vmware.vim.binding.sso.admin.PasswordExpirationConfig> config =
            new BlockingFuture<com.vmware.vim.binding.sso.admin.PasswordExpirationConfig>();
         _configuration.getPasswordExpirationConfiguration(config);
         return VmodlTypeConversions.fromVmodl(getAuthenticated(config));
      }

      @Override
      public void updatePasswordExpirationConfiguration(PasswordExpirationConfig config) {
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         _configuration.updatePasswordExpirationConfiguration(VmodlTypeConversions.toVmodl(config), done);
         getAuthenticated(done);
      }

      @Override
      public long getClockTolerance() {
         BlockingFuture<Long> value = new BlockingFuture<Long>();
         _configuration.getClockTolerance(value);
         // Unboxing here means a null result from the server throws NullPointerException. The same
         // holds for the other numeric getters.
         return getAuthenticated(value);
      }

      @Override
      public void setClockTolerance(long milliseconds) {
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         // The value is sent unchanged. A refusal by the server as InvalidRequest arrives as
         // IllegalArgumentException through get.
         _configuration.setClockTolerance(milliseconds, done);
         getAuthenticated(done);
      }

      @Override
      public int getDelegationCount() {
         BlockingFuture<Integer> value = new BlockingFuture<Integer>();
         _configuration.getDelegationCount(value);
         return getAuthenticated(value);
      }

      @Override
      public void setDelegationCount(int delegationCount) {
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         _configuration.setDelegationCount(delegationCount, done);
         getAuthenticated(done);
      }

      @Override
      public int getRenewCount() {
         BlockingFuture<Integer> value = new BlockingFuture<Integer>();
         _configuration.getRenewCount(value);
         return getAuthenticated(value);
      }

      @Override
      public void setRenewCount(int renewCount) {
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         _configuration.setRenewCount(renewCount, done);
         getAuthenticated(done);
      }

      @Override
      public long getMaximumBearerTokenLifetime() {
         BlockingFuture<Long> value = new BlockingFuture<Long>();
         _configuration.getMaximumBearerTokenLifetime(value);
         return getAuthenticated(value);
      }

      @Override
      public void setMaximumBearerTokenLifetime(long maxLifetime) {
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         _configuration.setMaximumBearerTokenLifetime(maxLifetime, done);
         getAuthenticated(done);
      }

      @Override
      public long getMaximumHoKTokenLifetime() {
         BlockingFuture<Long> value = new BlockingFuture<Long>();
         _configuration.getMaximumHoKTokenLifetime(value);
         return getAuthenticated(value);
      }

      @Override
      public void setMaximumHoKTokenLifetime(long maxLifetime) {
         BlockingFuture<Void> done = new BlockingFuture<Void>();
         _configuration.setMaximumHoKTokenLifetime(maxLifetime, done);
         getAuthenticated(done);
      }
   }
}
