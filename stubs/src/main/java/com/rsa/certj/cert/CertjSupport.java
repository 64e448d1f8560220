/*
 * Part of the stand-in for the maker's certificate library (com.rsa.certj), which Maven
 * Central does not serve: key conversion and algorithm names shared by its classes.
 */
package com.rsa.certj.cert;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;

/**
 * Conversions between the crypto library key objects and JCA keys.
 */
final class CertjSupport {

    private CertjSupport() {
    }

    /** @return the JCA signature name of a the crypto library name: "SHA256/RSA/..." is "SHA256withRSA" */
    static String signatureName(String name) {
        String[] parts = name.split("/");
        if (parts.length > 1) {
            return parts[0].replace("-", "").toUpperCase() + "with" + parts[1].toUpperCase();
        }
        return name;
    }

    static PublicKey publicKey(JSAFE_PublicKey key) throws CertificateException {
        try {
            byte[] data = key.getKeyData(key.getAlgorithm() + "PublicKeyBER")[0];
            return KeyFactory.getInstance(key.getAlgorithm()).generatePublic(new X509EncodedKeySpec(data));
        } catch (Exception e) {
            throw new CertificateException("cannot use the public key", e);
        }
    }

    static PrivateKey privateKey(JSAFE_PrivateKey key) throws CertificateException {
        try {
            byte[] data = key.getKeyData(key.getAlgorithm() + "PrivateKeyBER")[0];
            return KeyFactory.getInstance(key.getAlgorithm()).generatePrivate(new PKCS8EncodedKeySpec(data));
        } catch (Exception e) {
            throw new CertificateException("cannot use the private key", e);
        }
    }

    static JSAFE_PublicKey jsafePublicKey(PublicKey key) throws CertificateException {
        try {
            JSAFE_PublicKey k = JSAFE_PublicKey.getInstance(key.getAlgorithm(), "Java");
            k.setKeyData(key.getAlgorithm() + "PublicKeyBER", new byte[][] { key.getEncoded() });
            return k;
        } catch (Exception e) {
            throw new CertificateException("cannot convert the public key", e);
        }
    }
}
