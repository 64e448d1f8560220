/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_KeyPair,
 * which Maven Central does not serve. The work is done by java.security.KeyPairGenerator.
 */
package com.rsa.jsafe;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Generates a key pair: for "RSA" the parameters are the modulus size in bits
 * and the public exponent.
 */
public class JSAFE_KeyPair {

    private final String algorithm;
    private final KeyPairGenerator generator;
    private KeyPair pair;
    private boolean initialized;

    private JSAFE_KeyPair(String algorithm, KeyPairGenerator generator) {
        this.algorithm = algorithm;
        this.generator = generator;
    }

    public static JSAFE_KeyPair getInstance(String algorithm, String device)
            throws JSAFE_UnimplementedException {
        try {
            return new JSAFE_KeyPair(algorithm, KeyPairGenerator.getInstance(algorithm));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException("key pair type " + algorithm + " is not available", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_KeyPair getInstance(String algorithm, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException {
        return getInstance(algorithm, device);
    }

    /**
     * @param algParams encoded algorithm parameters; the RSA generator takes none
     * @param keyParams key size in bits, then (RSA) the public exponent
     * @param random the random source
     */
    public void generateInit(byte[] algParams, int[] keyParams, SecureRandom random)
            throws JSAFE_InvalidParameterException {
        if (keyParams == null || keyParams.length < 1) {
            throw new JSAFE_InvalidParameterException("a key size is required");
        }
        SecureRandom rand = random != null ? random : new SecureRandom();
        try {
            if (algorithm.equalsIgnoreCase("RSA") && keyParams.length > 1) {
                generator.initialize(new RSAKeyGenParameterSpec(keyParams[0],
                        BigInteger.valueOf(keyParams[1])), rand);
            } else {
                generator.initialize(keyParams[0], rand);
            }
            initialized = true;
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidParameterException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new JSAFE_InvalidParameterException(e.getMessage(), e);
        }
    }

    public void generate() throws JSAFE_InvalidUseException {
        if (!initialized) {
            throw new JSAFE_InvalidUseException("generateInit was not called");
        }
        pair = generator.generateKeyPair();
    }

    public JSAFE_PublicKey getPublicKey() {
        return pair == null ? null : new JSAFE_PublicKey(algorithm, pair.getPublic());
    }

    public JSAFE_PrivateKey getPrivateKey() {
        return pair == null ? null : new JSAFE_PrivateKey(algorithm, pair.getPrivate());
    }

    public void clearSensitiveData() {
        pair = null;
    }
}
