package com.vmware.vim.sso.admin.client.vmomi;

import java.net.URI;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;

/**
 * Where the admin web service is and how to connect to it.
 */
public final class VmomiClientConfiguration {

   /** SSL settings of the connection. */
   public static final class SslConfiguration {
      /**
       * The arrays and objects are stored and returned as given, not copied.
       */
      private final KeyManager[] _keyManagers;
      private final KeyStore _trustStore;
      private final HostnameVerifier _hostnameVerifier;

      /**
       * @param keyManagers client keys for SSL client authentication; null for none
       * @param trustStore certificates the server's SSL certificate must chain to; null for the
       *           default trust store
       * @param hostnameVerifier checks the server's host name; null for the default check
       */
      public SslConfiguration(KeyManager[] keyManagers, KeyStore trustStore, HostnameVerifier hostnameVerifier) {
         _keyManagers = keyManagers;
         _trustStore = trustStore;
         _hostnameVerifier = hostnameVerifier;
      }

      public KeyManager[] getKeyManagers() {
         return _keyManagers;
      }

      public KeyStore getTrustStore() {
         return _trustStore;
      }

      public HostnameVerifier getHostnameVerifier() {
         return _hostnameVerifier;
      }
   }

   public static final class Builder {
      private final URI _serviceUri;
      /**
       * By default there are no key managers, and the default trust store and hostname check
       * apply. With this default the factory builds no socket factory of its own.
       */
      private SslConfiguration _sslConfiguration = new SslConfiguration(null, null, null);

      /**
       * @param serviceUri address of the admin web service, e.g. https://host:port/sso-adminserver/sdk
       */
      public Builder(URI serviceUri) {
         if (serviceUri == null) {
            throw new IllegalArgumentException("The service URI is required");
         }
         _serviceUri = serviceUri;
      }

      /**
       * Null is accepted. The factory then uses neither a custom socket factory nor a custom
       * hostname verifier.
       */
      public Builder setSslConfiguration(SslConfiguration sslConfiguration) {
         _sslConfiguration = sslConfiguration;
         return this;
      }

      public VmomiClientConfiguration createConfig() {
         return new VmomiClientConfiguration(_serviceUri, _sslConfiguration);
      }
   }

   private final URI _serviceUri;
   private final SslConfiguration _sslConfiguration;

   /**
    * Only the Builder creates instances, so the service URI is never null.
    */
   private VmomiClientConfiguration(URI serviceUri, SslConfiguration sslConfiguration) {
      _serviceUri = serviceUri;
      _sslConfiguration = sslConfiguration;
   }

   public URI getServiceUri() {
      return _serviceUri;
   }

   public SslConfiguration getSslConfiguration() {
      return _sslConfiguration;
   }
}
