/*
 * Base for the replication commands: the constructor derives the admin server and token service
 * endpoints from one base URL and loads a JKS trust store, whose X.509 certificates become the
 * root CAs. createClient builds an admin client factory that trusts that store and gets a
 * short-lived SAML bearer token for the user from the token service. It then returns an admin
 * client that logs in with that token. The factory is shared: an anonymous client from it first
 * supplies the certificates used to check what the token service signs. Subclasses dispose the
 * returned client when they are done.
 */
package com.vmware.vim.sso.replication.cli;

import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.InvalidCredentialsException;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class AdminAPICmd
{
   // Magical constants deducted from the server configuration
   private static final String RIAT_TRUST_STORE_TYPE = "JKS";
   /**
    * Both paths start with a slash, so resolving them against the base URL keeps its scheme, host
    * and port but replaces its whole path.
    */
   private static final String ADMIN_SERVER_URL_PATH = "/sso-adminserver/sdk";
   private static final String STS_URL_PATH = "/ims/STSService?wsdl";

   private static final Log _log = LogFactory.getLog(AdminAPICmd.class);

   /**
    * 1 * 60 gives the 60-second lifetime requested for the bearer token.
    */
   private static final long TOKEN_LIFETIME_SECONDS = 1 * 60;
   private final URI _adminURI;
   private final URL _stsURL;
   private final KeyStore _keyStore;
   /**
    * Every X.509 certificate found in the trust store; these are passed as the root CAs for the
    * token service connection.
    */
   private final X509Certificate _rootCAs[];

   /**
    * Both arguments must be non-null, though the assertions only check this when assertions are
    * enabled. Each failure below is rethrown as the SSO client InternalError, so a caller sees one
    * exception type for a bad setup.
    */
   protected AdminAPICmd(URL riatBaseURL, InputStream sslTrustStore)
   {
      assert riatBaseURL != null;
      assert sslTrustStore != null;

      try
      {
         // toURI can throw URISyntaxException as well as the URL constructor's
         // MalformedURLException, hence the broad catch.
         _adminURI = (new URL(riatBaseURL, ADMIN_SERVER_URL_PATH)).toURI();
      }
      catch (Exception e)
      {
         throw new com.vmware.vim.sso.client.exception.InternalError("Bad admin URI!", e);
      }

      try
      {
         _stsURL = new URL(riatBaseURL, STS_URL_PATH);
      }
      catch (MalformedURLException e)
      {
         throw new com.vmware.vim.sso.client.exception.InternalError("Unknown protocol", e);
      }

      try
      {
         _keyStore = KeyStore.getInstance(RIAT_TRUST_STORE_TYPE);
         // No password is given, so the store is loaded without one.
         _keyStore.load(sslTrustStore, null);
      }
      catch (Exception e)
      {
         throw new com.vmware.vim.sso.client.exception.InternalError("Unable to load the server trust key store!", e);
      }

      // Must run after the key store is loaded, since readCertificates iterates over _keyStore.
      _rootCAs = readCertificates();
   }

   final AdminClient createClient(String userName, String password) throws com.vmware.vim.sso.client.exception.InternalError,
            ServerCommunicationException, InvalidTokenException,
            TokenRequestRejectedException, CertificateValidationException,
            InvalidCredentialsException
   {
      _log.debug("About to create admin client and log in it");

      // The trust store becomes the SSL trust material for the admin server connection; only that
      // slot of the configuration is filled.
      VmomiClientConfiguration.SslConfiguration sslConfig = new VmomiClientConfiguration.SslConfiguration(null, _keyStore, null);
      AdminClientFactory adminFactory = VmomiClientFactory
               .createAdminClientFactory(new VmomiClientConfiguration.Builder(_adminURI)
                        .setSslConfiguration(sslConfig)
                        .createConfig());

      // The token comes through the same factory, whose anonymous client fetches the signing
      // certificates first. A rejected user name or password surfaces here as
      // TokenRequestRejectedException, which Main reports as invalid credentials.
      SamlToken adminToken = acquireBearerToken(adminFactory, _stsURL, _rootCAs, userName, password);

      _log.debug("Got SAML token for user " + userName);
      // A second client from the same factory, this one carrying the bearer token as its
      // authentication data.
      AdminClient adminClient = adminFactory
               .createAdminClient(new ClientConfiguration(new ClientConfiguration.AuthenticationData(adminToken)));

      return adminClient;
   }

   /**
    * Collects the X.509 entries in alias order; an empty store yields an empty array rather than
    * an error.
    */
   private X509Certificate[] readCertificates()
   {
      List<X509Certificate> trustedCerts = new ArrayList<>();
      try
      {
         for (Enumeration<String> aliases = _keyStore.aliases(); aliases.hasMoreElements();)
         {
            String alias = aliases.nextElement();
            Certificate cer = _keyStore.getCertificate(alias);

            // Entries that are not X.509, and aliases without a certificate, are skipped.
            if (cer != null && cer instanceof X509Certificate)
            {
               trustedCerts.add((X509Certificate) cer);
            }
         }
      }
      catch (KeyStoreException e)
      {
         throw new com.vmware.vim.sso.client.exception.InternalError("Unable to read the root CA certificate!", e);
      }

      return trustedCerts.toArray(new X509Certificate[trustedCerts.size()]);
   }

   private SamlToken acquireBearerToken(AdminClientFactory adminFactory,
            URL stsUrl, X509Certificate[] rootCAs, String user, String pass)
            throws com.vmware.vim.sso.client.exception.InternalError,
            ServerCommunicationException,
            InvalidTokenException,
            TokenRequestRejectedException,
            CertificateValidationException
   {
      // The STS signing certificates are taken from the admin server via an anonymous client
      AdminClient anonymAdminClient = adminFactory
               .createAdminClient(new ClientConfiguration());
      // Converted to an array because the token service configuration takes the signing
      // certificates as an array.
      Set<X509Certificate> trustedCersSet = anonymAdminClient.getServerConfigurator()
               .getTrustedCertificates();
      X509Certificate[] trustedCerts = trustedCersSet.toArray(new X509Certificate[trustedCersSet
               .size()]);

      // The trust store's certificates secure the connection to the token service, while the
      // signing certificates from the admin server go into the service configuration itself.
      SecurityTokenServiceConfig.ConnectionConfig connectionConfig = new SecurityTokenServiceConfig.ConnectionConfig(stsUrl, rootCAs, null);
      SecurityTokenServiceConfig config = new SecurityTokenServiceConfig(connectionConfig,
               trustedCerts, null);
      SecurityTokenService sts = DefaultSecurityTokenServiceFactory
               .getSecurityTokenService(config);

      // Requests a bearer token for the user with the 60-second lifetime; any token service
      // exception propagates unchanged to createClient's caller.
      return sts.acquireToken(user, pass,
               new TokenSpec.Builder(TOKEN_LIFETIME_SECONDS).createTokenSpec());
   }
}
