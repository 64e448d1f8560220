package com.vmware.vim.sso.admin.util;

import com.vmware.vim.sso.admin.exception.SystemException;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Decodes certificates and computes their fingerprints (SHA-1 of the DER encoding, lower-case hex).
 */
public final class CertificateUtil {

   /**
    * The input must hold an X.509 certificate. Decoding failures surface as the unchecked
    * SystemException.
    */
   public static X509Certificate decodeCertificate(byte[] encoded) {
      try {
         return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(encoded));
      } catch (CertificateException e) {
         throw new SystemException("Cannot decode certificate", e);
      }
   }

   public static String calculateFingerprint(byte[] encoded) {
      try {
         byte[] digest = MessageDigest.getInstance("SHA-1").digest(encoded);
         StringBuilder sb = new StringBuilder(digest.length * 2);
         for (byte b : digest) {
            // Masking gives 0..255, so byte -1 prints as ff. The 20-byte SHA-1 digest yields 40
            // hex characters.
            sb.append(String.format("%02x", b & 0xff));
         }
         return sb.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new SystemException("SHA-1 not available", e);
      }
   }

   private CertificateUtil() {
   }
}
