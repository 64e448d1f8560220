package com.rsa.ims.security.utils;

import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;

import java.io.IOException;

/**
 * Holds a hashed password together with its algorithm name and optional salt.
 */
public class HashedPassword {
    private String algorithm;
    private byte[] password;
    private byte[] salt;

    public HashedPassword(String algorithm, byte[] password, byte[] salt) {
        this.algorithm = algorithm;
        this.password = password;
        this.salt = salt;
    }

    /**
     * SHA256 hash length
     */
    private static final int SHA256_PASSWORD_LENGTH = 32;

    /**
     * Splits a password formatted as "{algorithm}base64data" into its algorithm,
     * the decoded hash and, for SSHA256, the trailing salt.
     *
     * @param encPassword - The hashed password, formatted as: {algorithm}password .
     * @return The parsed hashed password
     * @throws SystemException          The format is invalid or the data cannot be decoded
     */
    public static HashedPassword strip(String encPassword) {
        byte[] password;
        byte[] salt = null;
        HashedPassword hashedPassword = null;
        // Uses the first '{' and the first '}', and text before the '{' is ignored. A '}' that
        // comes before the '{' makes substring throw.
        int lafix = encPassword.indexOf("{");
        int rafix = encPassword.indexOf("}");

        if (!((lafix == -1) || (rafix == -1))) {
            String passwordType = encPassword.substring(lafix + 1, rafix);

            if ((passwordType == null) || (passwordType.equals(""))) {
                throw new SystemException("Problem encountered while attempting to encrypt password");
            }

            String tmpPassword = encPassword.substring(rafix + 1);

            try {
                password = Base64.decode(tmpPassword);
            } catch (IOException e) {
                throw new SystemException("Problem encountered while attempting to decode password");
            }

            // SSHA256 data is 32 hash bytes followed by the salt. For example, 40 decoded bytes
            // give a 32-byte hash and an 8-byte salt. At least one salt byte is required.
            if (passwordType.equals("SSHA256")) {
                if (password.length < SHA256_PASSWORD_LENGTH + 1) {
                    throw new SystemException("Problem encountered while attempting to determine the salt.");
                }

                byte[] realPass = new byte[SHA256_PASSWORD_LENGTH];
                System.arraycopy(password, 0, realPass, 0, realPass.length);

                salt = new byte[password.length - SHA256_PASSWORD_LENGTH];
                System.arraycopy(password, SHA256_PASSWORD_LENGTH, salt, 0, salt.length);
                hashedPassword = new HashedPassword(passwordType, realPass, salt);
            } else {
                // Other algorithms keep all decoded bytes as the hash, with a null salt.
                hashedPassword = new HashedPassword(passwordType, password, salt);
            }
        } else {
            throw new SystemException("Problem encountered while attempting to encrypt password");
        }

        return hashedPassword;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getPassword() {
        return password;
    }

    public byte[] getSalt() {
        return salt;
    }
}
