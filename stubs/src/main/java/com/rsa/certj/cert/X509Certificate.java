/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.X509Certificate,
 * which Maven Central does not serve. Encoding and signing are done by BouncyCastle.
 */
package com.rsa.certj.cert;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;

/**
 * An X.509 certificate, built field by field and signed, or parsed from its encoding.
 */
public class X509Certificate {

    private int version = 2;
    private X509V3Extensions extensions;
    private BigInteger serialNumber;
    private Date notBefore;
    private Date notAfter;
    private X500Name issuerName;
    private X500Name subjectName;
    private JSAFE_PublicKey subjectPublicKey;
    private byte[] encoded;

    public X509Certificate() {
    }

    /**
     * Parses a DER-encoded certificate.
     *
     * @param data the encoding
     * @param offset where it starts
     * @param special unused, 0
     * @throws CertificateException if the data is no certificate
     */
    public X509Certificate(byte[] data, int offset, int special) throws CertificateException {
        try {
            byte[] der = Arrays.copyOfRange(data, offset, data.length);
            java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) CertificateFactory
                    .getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
            encoded = cert.getEncoded();
            version = cert.getVersion() - 1;
            serialNumber = cert.getSerialNumber();
            notBefore = cert.getNotBefore();
            notAfter = cert.getNotAfter();
            issuerName = new X500Name(
                    new X509Name((ASN1Sequence) ASN1Object.fromByteArray(cert.getIssuerX500Principal().getEncoded())));
            subjectName = new X500Name(
                    new X509Name((ASN1Sequence) ASN1Object.fromByteArray(cert.getSubjectX500Principal().getEncoded())));
            subjectPublicKey = CertjSupport.jsafePublicKey(cert.getPublicKey());
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException("not an X.509 certificate", e);
        }
    }

    /**
     * @param version 2 for an X.509 v3 certificate, the only one made here
     */
    public void setVersion(int version) throws CertificateException {
        if (version != 2) {
            throw new CertificateException("only version 3 (2) certificates are made");
        }
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setExtensions(X509V3Extensions extensions) {
        this.extensions = extensions;
        encoded = null;
    }

    public void setSerialNumber(byte[] serial, int offset, int length) {
        serialNumber = new BigInteger(1, Arrays.copyOfRange(serial, offset, offset + length));
        encoded = null;
    }

    public void setValidity(Date start, Date end) {
        notBefore = start;
        notAfter = end;
        encoded = null;
    }

    public void setIssuerName(X500Name name) {
        issuerName = name;
        encoded = null;
    }

    public X500Name getIssuerName() {
        return issuerName;
    }

    public void setSubjectName(X500Name name) {
        subjectName = name;
        encoded = null;
    }

    public X500Name getSubjectName() {
        return subjectName;
    }

    public void setSubjectPublicKey(JSAFE_PublicKey key) {
        subjectPublicKey = key;
        encoded = null;
    }

    public JSAFE_PublicKey getSubjectPublicKey(String device) {
        return subjectPublicKey;
    }

    /**
     * Signs the certificate.
     *
     * @param algorithm signature algorithm, such as "SHA256/RSA/PKCS1Block01Pad"
     * @param device unused
     * @param key the issuer's private key
     * @param random random source
     * @throws CertificateException if a field is missing or the certificate cannot be signed
     */
    @SuppressWarnings("deprecation")
    public void signCertificate(String algorithm, String device, JSAFE_PrivateKey key, SecureRandom random)
            throws CertificateException {
        if (serialNumber == null || notBefore == null || issuerName == null || subjectName == null
                || subjectPublicKey == null) {
            throw new CertificateException("serial number, validity, names and public key must be set");
        }
        try {
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            gen.setSerialNumber(serialNumber);
            gen.setIssuerDN(issuerName.toX509Name());
            gen.setSubjectDN(subjectName.toX509Name());
            gen.setNotBefore(notBefore);
            gen.setNotAfter(notAfter);
            gen.setPublicKey(CertjSupport.publicKey(subjectPublicKey));
            gen.setSignatureAlgorithm(CertjSupport.signatureName(algorithm));
            if (extensions != null) {
                for (int i = 0; i < extensions.getExtensionCount(); i++) {
                    X509V3Extension ext = extensions.getExtensionByIndex(i);
                    gen.addExtension(ext.getOID(), ext.getCriticality(), ext.getValue());
                }
            }
            encoded = gen.generate(CertjSupport.privateKey(key), random != null ? random : new SecureRandom())
                    .getEncoded();
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException("cannot sign the certificate with " + algorithm, e);
        }
    }

    public int getDERLen(int special) throws CertificateException {
        return der().length;
    }

    public int getDEREncoding(byte[] output, int offset, int special) throws CertificateException {
        byte[] d = der();
        System.arraycopy(d, 0, output, offset, d.length);
        return d.length;
    }

    private byte[] der() throws CertificateException {
        if (encoded == null) {
            throw new CertificateException("the certificate is not signed");
        }
        return encoded;
    }
}
