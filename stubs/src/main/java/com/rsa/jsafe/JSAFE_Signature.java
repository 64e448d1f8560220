/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_Signature,
 * which Maven Central does not serve. The work is done by java.security.Signature.
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

/**
 * A signature by the crypto library name ("SHA256/RSA/PKCS1Block01Pad" is "SHA256withRSA").
 */
public class JSAFE_Signature {

    private final Signature signature;
    private PublicKey verifyKey;
    private PrivateKey signKey;
    private SecureRandom signRandom;

    private JSAFE_Signature(Signature signature) {
        this.signature = signature;
    }

    public static JSAFE_Signature getInstance(String algorithm, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (algorithm == null) {
            throw new JSAFE_InvalidParameterException("no algorithm given");
        }
        try {
            return new JSAFE_Signature(Signature.getInstance(JcaNames.signature(algorithm)));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException("signature " + algorithm + " is not available", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_Signature getInstance(String algorithm, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return getInstance(algorithm, device);
    }

    public void verifyInit(JSAFE_PublicKey key, SecureRandom random) throws JSAFE_InvalidKeyException {
        if (key == null || key.publicKey() == null) {
            throw new JSAFE_InvalidKeyException("the key holds no data");
        }
        verifyKey = key.publicKey();
        verifyReInit();
    }

    /** Starts a new verification with the same key. */
    public void verifyReInit() throws JSAFE_InvalidKeyException {
        try {
            signature.initVerify(verifyKey);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        }
    }

    public void verifyUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException {
        try {
            signature.update(input, offset, length);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.getMessage(), e);
        }
    }

    public boolean verifyFinal(byte[] sig, int offset, int length) throws JSAFE_InvalidUseException {
        try {
            return signature.verify(sig, offset, length);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.getMessage(), e);
        }
    }

    public void signInit(JSAFE_PrivateKey key, SecureRandom random) throws JSAFE_InvalidKeyException {
        if (key == null || key.privateKey() == null) {
            throw new JSAFE_InvalidKeyException("the key holds no data");
        }
        signKey = key.privateKey();
        signRandom = random != null ? random : new SecureRandom();
        signReInit();
    }

    /** Starts a new signature with the same key. */
    public void signReInit() throws JSAFE_InvalidKeyException {
        try {
            signature.initSign(signKey, signRandom);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        }
    }

    public void signUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException {
        verifyUpdate(input, offset, length);
    }

    public byte[] signFinal() throws JSAFE_InvalidUseException {
        try {
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.getMessage(), e);
        }
    }
}
