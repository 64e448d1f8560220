/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_MAC,
 * which Maven Central does not serve. The work is done by javax.crypto.Mac.
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A message authentication code by the crypto library name ("HMAC/SHA256").
 */
public class JSAFE_MAC {

    private final Mac mac;
    private boolean initialized;

    private JSAFE_MAC(Mac mac) {
        this.mac = mac;
    }

    public static JSAFE_MAC getInstance(String algorithm, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (algorithm == null) {
            throw new JSAFE_InvalidParameterException("no algorithm given");
        }
        try {
            return new JSAFE_MAC(Mac.getInstance(JcaNames.mac(algorithm)));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException("MAC " + algorithm + " is not available", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_MAC getInstance(String algorithm, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return getInstance(algorithm, device);
    }

    public JSAFE_SecretKey getBlankKey() {
        return new JSAFE_SecretKey(mac.getAlgorithm());
    }

    public void macInit(JSAFE_SecretKey key, SecureRandom random) throws JSAFE_InvalidKeyException {
        if (key == null || key.data() == null) {
            throw new JSAFE_InvalidKeyException("the key holds no data");
        }
        try {
            mac.init(new SecretKeySpec(key.data(), mac.getAlgorithm()));
            initialized = true;
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        }
    }

    public void macUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException {
        check();
        mac.update(input, offset, length);
    }

    public byte[] macFinal() throws JSAFE_InvalidUseException {
        check();
        return mac.doFinal();
    }

    public int macFinal(byte[] output, int offset) throws JSAFE_InvalidUseException {
        check();
        try {
            mac.doFinal(output, offset);
            return mac.getMacLength();
        } catch (ShortBufferException e) {
            throw new JSAFE_InvalidUseException(e.getMessage(), e);
        }
    }

    /** Starts a new MAC with the same key. */
    public void macReInit() throws JSAFE_InvalidUseException {
        check();
        mac.reset();
    }

    public void clearSensitiveData() {
        mac.reset();
        initialized = false;
    }

    private void check() throws JSAFE_InvalidUseException {
        if (!initialized) {
            throw new JSAFE_InvalidUseException("MAC is not initialized");
        }
    }
}
