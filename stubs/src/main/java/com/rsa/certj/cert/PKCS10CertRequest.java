/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.PKCS10CertRequest,
 * which Maven Central does not serve. Encoding and signing are done by BouncyCastle.
 */
package com.rsa.certj.cert;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.PKCS10CertificationRequest;

import com.rsa.certj.cert.attributes.V3ExtensionAttribute;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;

/**
 * A PKCS#10 certificate signing request.
 */
public class PKCS10CertRequest {

    private X500Name subjectName;
    private JSAFE_PublicKey subjectPublicKey;
    private X501Attributes attributes;
    private PKCS10CertificationRequest request;

    public PKCS10CertRequest() {
    }

    /**
     * Parses a DER-encoded request.
     *
     * @param data the encoding
     * @param offset where it starts
     * @param special unused, 0
     * @throws CertificateException if the data is no request
     */
    public PKCS10CertRequest(byte[] data, int offset, int special) throws CertificateException {
        try {
            request = new PKCS10CertificationRequest(Arrays.copyOfRange(data, offset, data.length));
            CertificationRequestInfo info = request.getCertificationRequestInfo();
            subjectName = new X500Name(info.getSubject());
            subjectPublicKey = CertjSupport.jsafePublicKey(request.getPublicKey(null));
            attributes = readAttributes(info.getAttributes());
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException("not a PKCS#10 certificate request", e);
        }
    }

    private static X501Attributes readAttributes(ASN1Set set) throws Exception {
        X501Attributes result = new X501Attributes();
        if (set == null) {
            return result;
        }
        for (Enumeration<?> en = set.getObjects(); en.hasMoreElements();) {
            Attribute attr = Attribute.getInstance(en.nextElement());
            if (attr.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
                X509Extensions exts = X509Extensions.getInstance(attr.getAttrValues().getObjectAt(0));
                X509V3Extensions list = new X509V3Extensions(X509V3Extensions.CERT_EXTENSIONS);
                for (Enumeration<?> oids = exts.oids(); oids.hasMoreElements();) {
                    DERObjectIdentifier oid = (DERObjectIdentifier) oids.nextElement();
                    X509Extension ext = exts.getExtension(oid);
                    list.addV3Extension(new X509V3Extension(oid.getId(),
                            ASN1Object.fromByteArray(ext.getValue().getOctets()), ext.isCritical()));
                }
                result.put(V3ExtensionAttribute.TYPE, new V3ExtensionAttribute(list));
            }
        }
        return result;
    }

    public void setSubjectName(X500Name name) {
        subjectName = name;
        request = null;
    }

    public X500Name getSubjectName() {
        return subjectName;
    }

    public void setSubjectPublicKey(JSAFE_PublicKey key) {
        subjectPublicKey = key;
        request = null;
    }

    /**
     * @param device unused, the JDK's providers do the work
     */
    public JSAFE_PublicKey getSubjectPublicKey(String device) {
        return subjectPublicKey;
    }

    /** @return the request's attributes, or null when it has none */
    public X501Attributes getAttributes() {
        return attributes;
    }

    /**
     * Signs the request.
     *
     * @param algorithm signature algorithm, such as "SHA256/RSA/PKCS1Block01Pad"
     * @param device unused
     * @param key the private key matching the subject public key
     * @param random unused, signing with RSA PKCS#1 v1.5 takes no randomness
     * @throws CertificateException if the request cannot be signed
     */
    public void signCertRequest(String algorithm, String device, JSAFE_PrivateKey key, SecureRandom random)
            throws CertificateException {
        if (subjectName == null || subjectPublicKey == null) {
            throw new CertificateException("subject name and public key must be set before signing");
        }
        try {
            request = new PKCS10CertificationRequest(CertjSupport.signatureName(algorithm),
                    subjectName.toX509Name(), CertjSupport.publicKey(subjectPublicKey), null,
                    CertjSupport.privateKey(key), null);
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException("cannot sign the request with " + algorithm, e);
        }
    }

    /**
     * @return whether the request's signature verifies with its own public key
     */
    public boolean verifyCertRequestSignature(String device, SecureRandom random) throws CertificateException {
        if (request == null) {
            throw new CertificateException("the request is not signed");
        }
        try {
            return request.verify((String) null);
        } catch (Exception e) {
            return false;
        }
    }

    public int getDERLen(int special) throws CertificateException {
        return getEncoded().length;
    }

    public int getDEREncoding(byte[] output, int offset, int special) throws CertificateException {
        byte[] enc = getEncoded();
        System.arraycopy(enc, 0, output, offset, enc.length);
        return enc.length;
    }

    private byte[] getEncoded() throws CertificateException {
        if (request == null) {
            throw new CertificateException("the request is not signed");
        }
        return request.getEncoded();
    }
}
