/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_PublicKey,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * A public key; see {@link JSAFE_AsymmetricKey} for its key data.
 */
public class JSAFE_PublicKey extends JSAFE_AsymmetricKey {

    private PublicKey key;

    JSAFE_PublicKey(String algorithm, PublicKey key) {
        super(algorithm);
        this.key = key;
    }

    /**
     * The device argument is ignored in this stub, unlike the library, which chooses the
     * implementation by device name.
     */
    public static JSAFE_PublicKey getInstance(String algorithm, String device)
            throws JSAFE_UnimplementedException {
        try {
            KeyFactory.getInstance(algorithm);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException("key type " + algorithm + " is not available", e);
        }
        return new JSAFE_PublicKey(algorithm, null);
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_PublicKey getInstance(String algorithm, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException {
        return getInstance(algorithm, device);
    }

    public void setKeyData(String format, byte[][] keyData)
            throws JSAFE_UnimplementedException, JSAFE_InvalidKeyException {
        checkFormat(format);
        try {
            key = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(keyData[0]));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new JSAFE_InvalidKeyException("invalid key data", e);
        }
    }

    @Override
    String formatSuffix() {
        return "PublicKeyBER";
    }

    @Override
    Key jcaKey() {
        return key;
    }

    PublicKey publicKey() {
        return key;
    }
}
