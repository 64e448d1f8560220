package com.vmware.vim.sso.client;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;

/**
 * Where the token service is and which certificates its tokens are signed with.
 */
public final class SecurityTokenServiceConfig {

   /** How to reach the token service. */
   public static final class ConnectionConfig {
      private final URL _url;
      private final X509Certificate[] _trustedRootCertificates;
      private final HostnameVerifier _hostnameVerifier;

      /**
       * @param url address of the service
       * @param trustedRootCertificates certificates the service's SSL certificate must chain to;
       *           null to use the default trust store
       * @param hostnameVerifier checks the service's host name; null for the default check
       */
      public ConnectionConfig(URL url, X509Certificate[] trustedRootCertificates, HostnameVerifier hostnameVerifier) {
         // Only the URL is required. Null trust roots or a null verifier select the defaults.
         if (url == null) {
            throw new IllegalArgumentException("The service URL is required");
         }
         _url = url;
         // The array is stored and returned without copying, so later changes by the caller show
         // through.
         _trustedRootCertificates = trustedRootCertificates;
         _hostnameVerifier = hostnameVerifier;
      }

      public URL getUrl() {
         return _url;
      }

      public X509Certificate[] getTrustedRootCertificates() {
         return _trustedRootCertificates;
      }

      public HostnameVerifier getHostnameVerifier() {
         return _hostnameVerifier;
      }
   }

   private final ConnectionConfig _connectionConfig;
   private final X509Certificate[] _signingCertificates;
   private final ExecutorService _executorService;

   /**
    * @param connectionConfig how to reach the service
    * @param signingCertificates certificates the issued tokens must be signed with
    * @param executorService runs asynchronous requests; may be null
    */
   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig, X509Certificate[] signingCertificates,
      ExecutorService executorService) {
      // An empty signing certificate array is accepted here. The executor may be null.
      if (connectionConfig == null || signingCertificates == null) {
         throw new IllegalArgumentException("Connection configuration and signing certificates are required");
      }
      _connectionConfig = connectionConfig;
      // This array is also kept by reference, and the getter returns the same instance.
      _signingCertificates = signingCertificates;
      _executorService = executorService;
   }

   public ConnectionConfig getConnectionConfig() {
      return _connectionConfig;
   }

   public X509Certificate[] getSigningCertificates() {
      return _signingCertificates;
   }

   public ExecutorService getExecutorService() {
      return _executorService;
   }
}
