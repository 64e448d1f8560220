/*
 * Builds the TLS socket factory for HTTPS calls, taking client identity and trusted roots from
 * properties on the Axis Call bound to the current MessageContext. initFactory creates a TLS
 * context and hands it to initContext, which reads the Call from the "call_object" property and
 * asks the two construct methods for key and trust managers. A manager array stays null when the
 * Call, the context or the needed properties are missing or empty, so SSLContext.init uses the
 * JSSE defaults for that side.
 */
package com.rsa.webservice.transport;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Hashtable;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.components.net.JSSESocketFactory;

public class IMSSecureSocketFactory extends JSSESocketFactory {


   public IMSSecureSocketFactory (Hashtable attributes) {
         super(attributes);
   }


   protected void initFactory() throws IOException {
      try {
         SSLContext sslContext = SSLContext.getInstance("TLS");
         initContext(sslContext);
         // The built factory goes into the inherited sslFactory field.
         sslFactory = sslContext.getSocketFactory();
      } catch (Exception ex) {
         // IOExceptions pass through unchanged, and any other checked exception from the key store
         // or factory setup is wrapped with its cause kept.
         if (ex instanceof IOException) {
            throw (IOException) ex;
         }
         throw new IOException("Failed to initialize socket factory", ex);
      }
   }


   private void initContext(SSLContext sslContext) throws Exception{
      KeyManager[] keyManagers = (KeyManager[])null;
   TrustManager[] trustManagers = (TrustManager[])null;
   // The context is bound to the current thread and can be null outside a message flow, which
   // leaves both arrays null.
   MessageContext msgContext = MessageContext.getCurrentContext();
      if (msgContext != null) {
        Call message = (Call)msgContext.getProperty("call_object");
        if (message != null) {
           keyManagers = constructKeyManagers(message);
           trustManagers = constructTrustManagers(message);
        }
      }
    // Null key managers mean no client certificate is offered, null trust managers mean the
    // default trust store, and a null SecureRandom means the default source.
    sslContext.init(keyManagers, trustManagers, null);
   }

   /**
    * trustmanager construction
    */
   private TrustManager[] constructTrustManagers(Call message) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
      Certificate[] rootCACerts = (Certificate[])message.getProperty("com.rsa.naming.ssl.root.ca.certs");
      if (rootCACerts == null || rootCACerts.length == 0) {
         return null;
      }
      KeyStore trustStore = KeyStore.getInstance("jks");
         // Loading with null creates an empty in-memory store, and the store must be loaded before
         // entries can be set.
         trustStore.load(null, null);
         for (int i = 0; i < rootCACerts.length; i++) {
           // Index-based aliases keep each entry distinct: three certificates become root-ca-0,
           // root-ca-1 and root-ca-2.
           trustStore.setCertificateEntry("root-ca-" + i, rootCACerts[i]);
         }
       TrustManagerFactory trustMgrFactory
                    = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustMgrFactory.init(trustStore);
         return trustMgrFactory.getTrustManagers();
   }

   /**
    * ClientCertificate and private key construction
    */
   private KeyManager[] constructKeyManagers(Call message) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException{
      PrivateKey clientKey = (PrivateKey) message.getProperty("com.rsa.naming.ssl.client.key");
      Certificate[] clientCert = (Certificate[]) message.getProperty("com.rsa.naming.ssl.client.certificate");
      // A key alone or a chain alone is not enough, so either missing turns off client
      // authentication.
      if (clientKey == null || clientCert == null || clientCert.length == 0) {
         return null;
      }
      // Create a key store based on the client's private key and certificate that is used for
      //client authentication
      char[] password = "xyz123".toCharArray();
      KeyStore keyStore = KeyStore.getInstance("jks");
      keyStore.load(null, password);
      // Store the client's key and certificate in the key store
      String alias = "client-identity";
      keyStore.setKeyEntry(alias, clientKey, password, clientCert);
      // Store our key info in a key manager factory instance
      KeyManagerFactory keyMgrFactory
          = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      // Must use the same password the key entry was stored with, or the key cannot be recovered.
      keyMgrFactory.init(keyStore, password);
      return keyMgrFactory.getKeyManagers();
   }


}
