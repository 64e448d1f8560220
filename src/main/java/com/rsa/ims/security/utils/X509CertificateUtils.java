package com.rsa.ims.security.utils;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Utility methods for X509 certificates.
 */
public final class X509CertificateUtils {
    //-------------------------------------------------------------------------

    /**
     * Constructor.
     */
    private X509CertificateUtils() {}

    //-------------------------------------------------------------------------

    /**
     * Decode a Base64 multipurpose Internet mail extension (MIME) encoded string to an X509 certificate.
     *
     * @param asBase64 the Base64 MIME encoded certificate.
     *
     * @return the decoded X509 certificate.
     *
     * @throws InvalidArgumentException when the certificate cannot be decoded.
     */
    public static X509Certificate base64ToCertificate(final String asBase64) throws InvalidArgumentException
    {
        // Bad Base64 and unparseable certificate bytes both end as InvalidArgumentException with
        // the code CERT_ENCODING_FAILURE. The cause exception is not kept.
        try
        {
            byte[] asBytes = Base64.decode(asBase64);
            return bytesToCertificate(asBytes);
        }

        catch (IOException exception)
        {
            throw new InvalidArgumentException("Exception while Base64 decoding certificate.", "CERT_ENCODING_FAILURE");
        }
    }

    //-------------------------------------------------------------------------

    /**
     * Decode a byte array to an X509 certificate.
     *
     * @param asBytes the certificate as a byte array.
     *
     * @return the decoded X509 certificate.
     *
     * @throws InvalidArgumentException when the certificate cannot be decoded.
     */
    public static X509Certificate bytesToCertificate(final byte[] asBytes) throws InvalidArgumentException
    {
        CertificateFactory factory;

        try
        {
            // Every Java platform must provide an X.509 certificate factory. A failure here is
            // therefore a platform problem, reported as SystemException rather than as bad input.
            factory = CertificateFactory.getInstance("X.509");
        }

        catch (CertificateException exception)
        {
            throw new SystemException("X.509 certificate factory not found.");
        }

        ByteArrayInputStream is = new ByteArrayInputStream(asBytes);

        try
        {
            // The X.509 factory yields X509Certificate instances, so the cast holds. It accepts
            // raw DER bytes as well as Base64 text framed by BEGIN and END lines.
            return (X509Certificate)factory.generateCertificate(is);
        }

        catch (CertificateException exception)
        {
            throw new InvalidArgumentException("Exception while decoding certificate.", "CERT_ENCODING_FAILURE");
        }
    }

    //-------------------------------------------------------------------------

    /**
     * Get the X509 certificate as a Base64 multipurpose Internet mail extension (MIME) encoded string.
     *
     * @param certificate the X509 certificate whose value is to be encoded.
     *
     * @return the Base64 MIME encoded X509 certificate.
     *
     * @throws InvalidArgumentException when the certificate is unable to be encoded.
     */
    public static String certificateToBase64(final X509Certificate certificate) throws InvalidArgumentException
    {
        return Base64.encodeBytes(certificateToBytes(certificate));
    }

    //-------------------------------------------------------------------------

    /**
     * Get the X509 certificate as a byte array.
     *
     * @param certificate the X509 certificate whose value is to be encoded.
     *
     * @return the X509 certificate as a byte array.
     *
     * @throws InvalidArgumentException when the certificate is unable to be encoded.
     */
    public static byte[] certificateToBytes(final X509Certificate certificate) throws InvalidArgumentException
    {
        try
        {
            // Returns the DER encoding.
            return certificate.getEncoded();
        }

        catch (CertificateEncodingException exception)
        {
            throw new InvalidArgumentException("Exception while encoding certificate.", "CERT_ENCODING_FAILURE");
        }
    }

    //-------------------------------------------------------------------------

    /**
     * Generate an MD5 fingerprint from a certificate.
     *
     * @param certificate the X509 certificate for which to generate a fingerprint.
     *
     * @return the X509 certificate's fingerprint.
     *
     * @throws InvalidArgumentException when the certificate is unable to be encoded.
     */
    public static String getFingerprint(final X509Certificate certificate) throws InvalidArgumentException
    {
        try
        {
            // A new MessageDigest is made per call, so concurrent calls never share digest state.
            // The digest covers the DER encoding. Signum 1 keeps the value non-negative.
            // toString(16) gives lowercase hex with no separators and drops leading zeros, so a
            // digest starting with byte 0x0A gives a 31-character string beginning "a".
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // get the certificates bytes
            byte[] asDER = certificate.getEncoded();

            // generate an MD5 message digest for the certificate
            byte[] digest = messageDigest.digest(asDER);

            // generate a big integer from the message digest
            BigInteger bi = new BigInteger(1, digest);

            // return the fingerprint
            return bi.toString(16);
        }

        catch (CertificateEncodingException exception)
        {
            throw new InvalidArgumentException("Exception while encoding certificate.", "CERT_ENCODING_FAILURE");
        }

        catch (NoSuchAlgorithmException exception)
        {
            // MD5 is a required MessageDigest algorithm on every Java platform, so its absence is
            // reported as a system error rather than as bad input.
            throw new SystemException("MD5 message digest algorithm not found.");
        }
    }
}
