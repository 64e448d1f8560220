package com.rsa.ims.security.utils;

import java.security.SecureRandom;

/**
 * Syntegra hashing algorithm
 *
 */
public class Syntegra extends AlgorithmBase {

    /**
     * Encode the given password
     *
     * @param password
     *            - password to hash
     * @param saltSize Not used
     * @return encoded version of the given password
     */
    public String encode(String password, int saltSize) {

        // Generate hashed password
        String hashedPassword = hash(password);

        // No salt is used, so a password always encodes to the same string. compare() relies on
        // this by re-hashing and testing for exact equality.
        return "{CRYPT}" + hashedPassword;
    }

    /**
     * Compare two passwords using the Syntegra algorithm
     *
     *
     * @param unhashedPassword -
     *            An unhashed password
     * @param hashedPassword -
     *            The previously stored password
     * @param saltSize Not used
     * @return true if the two passwords are the same, false otherwise
     */
    public boolean compare(String unhashedPassword, PasswordElements hashedPassword, int saltSize) {

        // Generate hashed password to compare
        String passwordToCompare = hash(unhashedPassword);

        // Compare hashed passwords
        return hashedPassword.getStringPassword().equals(passwordToCompare);
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getCryptoTemplate()
     */
    @Override
    protected String getCryptoTemplate() {
        // Only encode and compare are implemented. The base-class hooks below all throw, so any
        // inherited path that reaches them fails.
        throw new UnsupportedOperationException();
    }

    /**
     * Apply the Syntegra transformation to the given password
     */
    private String hash(String currentPasssword) {

        // Characters above 0xFF lose their high byte, so different passwords can produce the same
        // result.
        char[] charArray = currentPasssword.toCharArray();

        // Narrow each character to a signed byte and XOR it with 0x23
        int size = charArray.length;
        for (int i = 0; i < size; i++) {
            // Example: 'a' (0x61) becomes 0x61 ^ 0x23 = 0x42, 'B'. For 'é' (0xE9) the byte is -23,
            // which sign-extends to 0xFFFFFFE9 and gives 0xFFCA after the XOR.
            charArray[i] = (char) ((byte) charArray[i] ^ 0x23);
        }

        return new String(charArray);
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getAlgorithm()
     */
    @Override
    protected String getAlgorithm() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getHashLength()
     * @throws UnsupportedOperationException when called
     */
    @Override
    protected int getHashLength() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#stringEncode(byte[])
     */
    @Override
    protected String stringEncode(byte[] decodedPassword) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getRandomNumberGenerator()
     * @throws UnsupportedOperationException always
     */
    @Override
    protected SecureRandom getRandomNumberGenerator() {
        throw new UnsupportedOperationException();
    }

    /**
     * Algorithm specific rule for whether the salt portion of the hash
     * should be prepended to the hash or appended to the hash (before encoding).
     * @return boolean indicating whether the salt portion of the hash
     * should be prepended to the hash or appended to the hash
     * @throws UnsupportedOperationException always
     *
     * @see com.rsa.ims.security.utils.AlgorithmBase#hashSaltFirst()
     */
    @Override
    protected boolean hashSaltFirst() {
        throw new UnsupportedOperationException();
    }
}
