package com.vmware.vim.sso.client.impl;

import com.vmware.vim.sso.client.exception.InternalError;

import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sets up the SSL side of the client connections: the server's certificate must chain to the
 * trusted certificates given.
 */
public final class SslUtil {

   /**
    * @return a key store holding the certificates as trusted entries
    */
   public static KeyStore trustStore(X509Certificate[] certificates) {
      try {
         KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
         // Loading with null creates an empty in-memory store instead of reading one.
         store.load(null, null);
         for (int i = 0; i < certificates.length; i++) {
            // Aliases are numbered by position so each certificate gets its own entry; an empty
            // array gives an empty store.
            store.setCertificateEntry("trusted-" + i, certificates[i]);
         }
         return store;
      } catch (Exception e) {
         throw new InternalError("Cannot build the trust store", e);
      }
   }

   /**
    * Applies the trust store, key managers and host name verifier to an HTTPS connection; other
    * connections are left as they are. Null arguments keep the defaults.
    */
   public static void configure(HttpURLConnection connection, KeyManager[] keyManagers, KeyStore trustStore,
      HostnameVerifier hostnameVerifier) {
      if (!(connection instanceof HttpsURLConnection)) {
         return;
      }
      HttpsURLConnection https = (HttpsURLConnection) connection;
      if (trustStore != null || keyManagers != null) {
         try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // With a null trust store the factory falls back to the platform default trust.
            tmf.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, tmf.getTrustManagers(), null);
            // The factory is set per connection, so other connections keep the default socket
            // factory.
            https.setSSLSocketFactory(context.getSocketFactory());
         } catch (Exception e) {
            throw new InternalError("Cannot set up SSL", e);
         }
      }
      if (hostnameVerifier != null) {
         https.setHostnameVerifier(hostnameVerifier);
      }
   }

   private SslUtil() {
   }
}
