/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_PrivateKey,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A private key; see {@link JSAFE_AsymmetricKey} for its key data.
 */
public class JSAFE_PrivateKey extends JSAFE_AsymmetricKey {

    private PrivateKey key;

    JSAFE_PrivateKey(String algorithm, PrivateKey key) {
        super(algorithm);
        this.key = key;
    }

    public static JSAFE_PrivateKey getInstance(String algorithm, String device)
            throws JSAFE_UnimplementedException {
        try {
            KeyFactory.getInstance(algorithm);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException("key type " + algorithm + " is not available", e);
        }
        return new JSAFE_PrivateKey(algorithm, null);
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_PrivateKey getInstance(String algorithm, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException {
        return getInstance(algorithm, device);
    }

    public void setKeyData(String format, byte[][] keyData)
            throws JSAFE_UnimplementedException, JSAFE_InvalidKeyException {
        checkFormat(format);
        try {
            key = KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(keyData[0]));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new JSAFE_InvalidKeyException("invalid key data", e);
        }
    }

    @Override
    String formatSuffix() {
        return "PrivateKeyBER";
    }

    @Override
    Key jcaKey() {
        return key;
    }

    /** @return the JCA private key, or null when none is set */
    PrivateKey privateKey() {
        return key;
    }

    @Override
    public void clearSensitiveData() {
        key = null;
    }
}
