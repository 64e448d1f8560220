package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.binding.sso.SessionManager;
import com.vmware.vim.binding.sso.admin.ServiceContent;
import com.vmware.vim.binding.sso.admin.ServiceInstance;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.InvalidCredentialsException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.client.exception.InternalError;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Admin client factory over the admin web service: each client has its own connection (session);
 * a client with a token logs in with it when created.
 */
final class VmomiAdminClientFactory implements AdminClientFactory {

   /** Id of the root managed object of the service. */
   private static final String SERVICE_INSTANCE_ID = "ServiceInstance";
   /**
    * Together with SERVICE_INSTANCE_ID this forms the fixed reference of the root object. That is
    * the only object callable before the service content is known.
    */
   private static final String SERVICE_INSTANCE_TYPE = "SsoAdminServiceInstance";

   private final VmomiClientConfiguration _config;
   private final SSLSocketFactory _sslSocketFactory;

   /**
    * The socket factory is built once and shared by every client this factory creates. It is built
    * only when a trust store or key managers are given; otherwise null goes to the Client.
    */
   VmomiAdminClientFactory(VmomiClientConfiguration config) {
      _config = config;
      VmomiClientConfiguration.SslConfiguration ssl = config.getSslConfiguration();
      if (ssl != null && (ssl.getTrustStore() != null || ssl.getKeyManagers() != null)) {
         try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null trust store is allowed here. TrustManagerFactory.init with null falls back to
            // the platform's default trust store, e.g. when only key managers are given.
            tmf.init(ssl.getTrustStore());
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom selects the default source.
            context.init(ssl.getKeyManagers(), tmf.getTrustManagers(), null);
            _sslSocketFactory = context.getSocketFactory();
         } catch (Exception e) {
            // This InternalError is the client package's class, not the admin exception of the
            // same name. Failing here makes the factory itself fail to construct.
            throw new InternalError("Cannot set up SSL", e);
         }
      } else {
         _sslSocketFactory = null;
      }
   }

   @Override
   public AdminClient createAdminClient(ClientConfiguration config) throws InvalidCredentialsException {
      // Each admin client gets its own Client and so its own session. The hostname verifier is
      // passed even when no socket factory was built.
      Client client = new Client(_config.getServiceUri(), _sslSocketFactory,
         _config.getSslConfiguration() != null ? _config.getSslConfiguration().getHostnameVerifier() : null);

      // On any unchecked failure the new connection is shut down before the exception propagates,
      // so a failed creation leaves no connection open.
      try {
         ServiceInstance serviceInstance = client.createStub(ServiceInstance.class, new ManagedObjectReference(
            SERVICE_INSTANCE_TYPE, SERVICE_INSTANCE_ID));
         BlockingFuture<ServiceContent> content = new BlockingFuture<ServiceContent>();
         serviceInstance.retrieveServiceContent(content);
         // Fetched before any token is set, so this call is always anonymous.
         ServiceContent serviceContent = Faults.getUnauthenticated(content);

         SessionManager sessionManager = client.createStub(SessionManager.class, serviceContent.getSessionManager());
         boolean loggedIn = false;
         if (config.getAuthenticationData() != null) {
            // The token must be set before login so that the login carries it. Later calls carry
            // it too, until dispose clears it.
            client.setSamlToken(config.getAuthenticationData().getToken().toXml());
            BlockingFuture<Void> login = new BlockingFuture<Void>();
            sessionManager.login(login);
            Faults.getUnauthenticated(login);
            // Set only after the login succeeded, so dispose logs out only sessions that exist.
            loggedIn = true;
         }
         return new VmomiAdminClient(client, serviceContent, sessionManager, loggedIn);
      } catch (RuntimeException e) {
         client.shutdown();
         throw e;
      }
   }

   /** Faults of calls that need no authentication. */
   static final class Faults {
      /**
       * NotAuthenticatedException from these calls means the credentials were not accepted. It
       * becomes InvalidCredentialsException, the exception createAdminClient declares.
       */
      static <T> T getUnauthenticated(BlockingFuture<T> future) {
         try {
            return VmomiAdminClient.get(future);
         } catch (NotAuthenticatedException e) {
            throw new InvalidCredentialsException(e.getMessage(), e);
         }
      }

      private Faults() {
      }
   }
}
