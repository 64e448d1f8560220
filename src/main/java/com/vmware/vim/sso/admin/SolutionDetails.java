package com.vmware.vim.sso.admin;

import java.security.cert.X509Certificate;

/**
 * Details of a solution user: the certificate it signs with and an optional description.
 */
public final class SolutionDetails {
   private final X509Certificate _certificate;
   private final String _description;

   /**
    * No description is stored, so getDescription returns null.
    */
   public SolutionDetails(X509Certificate certificate) {
      this(certificate, null);
   }

   public SolutionDetails(X509Certificate certificate, String description) {
      _certificate = certificate;
      _description = description;
   }

   public X509Certificate getCertificate() {
      return _certificate;
   }

   public String getDescription() {
      return _description;
   }

   @Override
   public String toString() {
      // Prints only the certificate's subject, not the whole certificate. A null certificate
      // prints as null.
      return String.format("certificate=%s, description=%s",
         _certificate != null ? _certificate.getSubjectX500Principal() : null, _description);
   }
}
