/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_SecretKey,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A secret key, or a password for password-based encryption, made blank by
 * {@link JSAFE_SymmetricCipher#getBlankKey()} or {@link JSAFE_MAC#getBlankKey()}.
 */
public class JSAFE_SecretKey {

    private final String algorithm;
    private byte[] data;
    private char[] password;
    private int generateLength = -1;
    private SecureRandom random;

    JSAFE_SecretKey(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getSecretKeyData() {
        return data == null ? null : data.clone();
    }

    public void setSecretKeyData(byte[] keyData, int offset, int length) throws JSAFE_InvalidKeyException {
        if (keyData == null || length <= 0 || offset < 0 || offset + length > keyData.length) {
            throw new JSAFE_InvalidKeyException("invalid key data");
        }
        data = Arrays.copyOfRange(keyData, offset, offset + length);
    }

    public void setPassword(char[] pwd, int offset, int length) throws JSAFE_InvalidKeyException {
        if (pwd == null || offset < 0 || offset + length > pwd.length) {
            throw new JSAFE_InvalidKeyException("invalid password");
        }
        password = Arrays.copyOfRange(pwd, offset, offset + length);
    }

    public char[] getPassword() throws JSAFE_InvalidKeyException {
        if (password == null) {
            throw new JSAFE_InvalidKeyException("no password is set");
        }
        return password.clone();
    }

    /**
     * Prepares key generation.
     *
     * @param keyParams the key length, in bytes as the callers give it
     * @param rand the random source
     */
    public void generateInit(int[] keyParams, SecureRandom rand) throws JSAFE_InvalidParameterException {
        if (keyParams == null || keyParams.length < 1 || keyParams[0] <= 0) {
            throw new JSAFE_InvalidParameterException("a key length is required");
        }
        generateLength = keyParams[0];
        random = rand != null ? rand : new SecureRandom();
    }

    public void generate() throws JSAFE_InvalidUseException {
        if (generateLength < 0) {
            throw new JSAFE_InvalidUseException("generateInit was not called");
        }
        data = new byte[generateLength];
        random.nextBytes(data);
    }

    char[] password() {
        return password;
    }

    byte[] data() {
        return data;
    }

    public void clearSensitiveData() {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
        if (password != null) {
            Arrays.fill(password, '\0');
        }
        data = null;
        password = null;
    }
}
