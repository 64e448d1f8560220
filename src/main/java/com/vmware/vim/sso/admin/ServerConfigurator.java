package com.vmware.vim.sso.admin;

import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.X509Certificate;
import java.util.Set;

/**
 * Configures the token service: signing identity, trusted certificates, token lifetimes and
 * counts, clock tolerance, and password expiration mails.
 */
public interface ServerConfigurator {

   /**
    * Each entry is a whole certificate chain, not a single certificate.
    */
   Set<CertPath> getKnownCertificateChains();

   Set<X509Certificate> getTrustedCertificates();

   /**
    * The key and its certificate chain are given together in one call.
    */
   void setNewSignerIdentity(PrivateKey signingKey, CertPath signingCertificateChain);

   PasswordExpirationConfig getPasswordExpirationConfiguration();

   void updatePasswordExpirationConfiguration(PasswordExpirationConfig config);

   /**
    * Milliseconds, the unit setClockTolerance takes.
    */
   long getClockTolerance();

   void setClockTolerance(long milliseconds);

   int getDelegationCount();

   void setDelegationCount(int delegationCount);

   int getRenewCount();

   void setRenewCount(int renewCount);

   long getMaximumBearerTokenLifetime();

   /**
    * The configurator passes the value on unchanged and does no range check of its own.
    */
   void setMaximumBearerTokenLifetime(long maxLifetime);

   long getMaximumHoKTokenLifetime();

   void setMaximumHoKTokenLifetime(long maxLifetime);
}
