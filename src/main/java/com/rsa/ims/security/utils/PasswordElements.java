package com.rsa.ims.security.utils;

import com.rsa.common.SystemException;
import com.rsa.ims.common.Base64;

import java.io.IOException;

/**
 * Object encapsulating the different elements of a password hash
 *
 */
public class PasswordElements {

    /**
     * Tag text between the braces, for example "SSHA".
     */
    private String algorithm;

    /**
     * Null for any algorithm outside the Base64 list below.
     */
    private byte[] decodedPasswordAndSalt;

    /**
     * Text after the closing brace, still in its stored encoding.
     */
    private String stringPassword;

    /**
     * Constructor.
     *
     * @param algo
     * @param decodedPasswordAndSalt
     * @param stringPassword
     */
    public PasswordElements(String algo, byte[] decodedPasswordAndSalt, String stringPassword) {
        algorithm = algo;
        this.decodedPasswordAndSalt = decodedPasswordAndSalt;
        this.stringPassword = stringPassword;
    }






    /**
     * Strip out the hashing algorithm, hashed password, and salt
     *
     * @param unstrippedPassword
     *            - hashed password to strip elements from
     * @return password elements object
     */
    public static PasswordElements strip(String unstrippedPassword) {
        // Attempt to detect the hashing algorithm used
        int startIndex = unstrippedPassword.indexOf("{");
        // indexOf gives -1 when there is no "{", so after adding one, 0 means no opening brace.
        startIndex = (startIndex + 1);
        int endIndex = unstrippedPassword.indexOf("}");

        String algorithm = null;
        // A value with no braces is taken as a plain password. A value with only one of the two
        // braces is rejected. A null argument throws NullPointerException.
        if (startIndex == 0 && endIndex == -1) {
            algorithm = "PASSTHRU";
        } else if (startIndex != 0 && endIndex != -1) {
            // "{SSHA}AbC=" yields the name "SSHA" and the remainder "AbC=". "{}x" yields an empty
            // name, which is rejected below.
            algorithm = unstrippedPassword.substring(startIndex, endIndex);
        } else {
            throw new SystemException("Problem encountered while attempting to detect algorithm");
        }

        if (algorithm == null || algorithm.equals("")) {
            throw new SystemException("Problem encountered while attempting to detect algorithm");
        }

        // Strip out the password and salt
        String encodedPasswordAndSalt = unstrippedPassword.substring(endIndex + 1);

        // Convert string representation of password and salt to a byte array
        byte[] decodedPasswordAndSalt = null;

        // Only MD5, SHA, SSHA and SSHA256, ignoring case, are decoded. Other tags such as PASSTHRU
        // keep a null byte array and only the string form.
        if(isPasswordBase64Encoded(algorithm)) {
            try {
                decodedPasswordAndSalt = Base64.decode(encodedPasswordAndSalt);
            } catch (IOException e) {
                throw new SystemException("Problem encountered while attempting to decode password");
            }
        }

        PasswordElements result = new PasswordElements(algorithm, decodedPasswordAndSalt, encodedPasswordAndSalt);
        return result;
    }

    private static boolean isPasswordBase64Encoded(String algorithm) {
        return (algorithm.equalsIgnoreCase("MD5") || algorithm.equalsIgnoreCase("SHA") || algorithm.equalsIgnoreCase("SSHA") || algorithm.equalsIgnoreCase("SSHA256"));
    }




    /**
     * Returns the algorithm used to hash the password
     *
     * @return the algorithm used to hash the password
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns an array containin the decoded password and salt
     *
     * @return an array containin the decoded password and salt
     */
    public byte[] getDecodedPasswordAndSalt() {
        return decodedPasswordAndSalt;
    }

    /**
     * Accessor string representation of the hashed password
     *
     * @return string representation of the hashed password
     */
    public String getStringPassword() {
        return stringPassword;
    }
}
