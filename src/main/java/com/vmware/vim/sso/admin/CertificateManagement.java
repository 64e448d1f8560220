package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.SystemException;

import java.security.cert.X509Certificate;
import java.util.Set;

/**
 * Manages one certificate store; certificates are named by their fingerprint.
 */
public interface CertificateManagement {

   Set<X509Certificate> getAllCertificates() throws SystemException;

   /**
    * Takes the fingerprint that names a certificate in the store, not the certificate.
    */
   X509Certificate findCertificate(String fingerprint) throws SystemException;

   boolean addCertificate(X509Certificate certificate) throws SystemException;

   /**
    * Deletes by fingerprint, so a caller holding only the certificate must derive it first.
    */
   boolean deleteCertificate(String fingerprint) throws SystemException;
}
