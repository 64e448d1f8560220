/*
 * Part of the stand-in for the maker's crypto library JSAFE (com.rsa.jsafe),
 * which Maven Central does not serve: common code of JSAFE_PublicKey and
 * JSAFE_PrivateKey.
 */
package com.rsa.jsafe;

import java.security.Key;

/**
 * An asymmetric key held as a JCA key. Its key data in format "RSAPublicKeyBER"
 * is the X.509 SubjectPublicKeyInfo encoding, in "RSAPrivateKeyBER" the PKCS#8
 * encoding, one array each.
 */
abstract class JSAFE_AsymmetricKey {

    final String algorithm;

    JSAFE_AsymmetricKey(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    abstract Key jcaKey();

    /**
     * @param format the key data format: "&lt;algorithm&gt;PublicKeyBER" or "&lt;algorithm&gt;PrivateKeyBER"
     * @return the encoded key
     */
    public byte[][] getKeyData(String format) throws JSAFE_UnimplementedException {
        checkFormat(format);
        if (jcaKey() == null) {
            throw new JSAFE_UnimplementedException("the key holds no data");
        }
        return new byte[][] { jcaKey().getEncoded() };
    }

    void checkFormat(String format) throws JSAFE_UnimplementedException {
        if (format == null || !format.equalsIgnoreCase(algorithm + formatSuffix())) {
            throw new JSAFE_UnimplementedException("key data format " + format + " is not supported");
        }
    }

    abstract String formatSuffix();

    public void clearSensitiveData() {
    }
}
