/*
 * Provides static helpers for solution certificates. One checks a certificate against the current
 * time; the other derives the subject DN string that is stored as CERT_DN.
 */
package com.rsa.riat.admin.utils;

import com.rsa.command.exception.InvalidArgumentException;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

public final class SolutionUtil
{
    public static void validateCertificateSubject(X509Certificate cert) throws InvalidArgumentException
    {
        try
        {
            // checkValidity throws one of the two exceptions below when now falls outside the
            // certificate's validity window; both become INVALID_ARGUMENT and differ only in their
            // message.
            cert.checkValidity(new Date());
        }
        catch (CertificateExpiredException cee)
        {
            throw new com.rsa.command.exception.InvalidArgumentException("Invalid solution certificate. Certificate already expired", "INVALID_ARGUMENT");
        }
        catch (CertificateNotYetValidException cnyvee)
        {
            throw new com.rsa.command.exception.InvalidArgumentException("Invalid solution certificate. Certificate is not yet valid", "INVALID_ARGUMENT");
        }
    }

    public static String constructCertDNValue(X509Certificate cert)
    {
        // getName returns the subject in RFC 2253 string form.
        String certDNValue = cert.getSubjectX500Principal().getName();
        if (certDNValue.length() > 1024)
        {
            // Keeps the first 1023 characters, so a 1500-character DN becomes 1023 characters; the
            // trim below can shorten it further.
            certDNValue = certDNValue.substring(0, 1023);
        }
        return certDNValue.trim();
    }
}
