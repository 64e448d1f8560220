package com.rsa.ims.security.utils;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.MessageDigest;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * This class contains details to hash and validate a hashed password.
 *
 */
public abstract class AlgorithmBase implements HashAlgorithm {

  /** The default character set specified and used explicitly for all password conversions. */
  public static final String DEFAULT_CHARSET = "UTF-8";

  private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AlgorithmBase.class);

  /**
   * Converts a plain-text password into a stored password in a format identified by {<algorithm>}.
   *
   * @param unhashedPassword The plaintext password to hash.
   * @param saltSize The size of salt to use.
   * @return The new stored password representation.
   *
   * @throws SystemException An internal component error.
   */
  @Override
  public String encode(String unhashedPassword, int saltSize) {

    try {
      String encodedPasswordAndSalt = hashAndEncode(unhashedPassword, generateSalt(saltSize));
      // The stored form is the algorithm name in braces followed by the encoded digest-plus-salt.
      return '{' + getAlgorithm() + '}' + encodedPasswordAndSalt;

    } catch (CryptoException e) {

      if (TRACE_LOG.isEnabled(Level.ERROR)) {
        TRACE_LOG.log(Level.ERROR, "Hashing error " + getAlgorithm(), e);
      }

      // Only CryptoException is translated here; the SystemException thrown for a missing charset
      // passes through unchanged.
      throw new SystemException("Unexpected error while " + getAlgorithm() + " hashing password", e);
    }
  }

  /**
   * Compares the unhashed password to the stored password to determine if they are the same.
   *
   * @param unhashedPassword The plaintext password.
   * @param passwordElements The stored password elements.
   * @param saltSize The size of the salt used on the stored password.
   *
   * @return True if the unhashed password matches the stored password.
   *
   * @throws SystemException An internal component error.
   */
  @Override
  public boolean compare(String unhashedPassword, PasswordElements passwordElements, int saltSize) {

    try {

      // A null password never matches and is rejected before any digest work, so it cannot reach
      // getBytes in hash.
      if (unhashedPassword == null) {
        return false;
      }

      // The salt is whatever follows the first getHashLength() bytes of the stored value, so the
      // stored salt length wins over the saltSize argument.
      byte[] passwordToCompare = hash(unhashedPassword,
        getSalt(passwordElements.getDecodedPasswordAndSalt()));

      // hash returns digest followed by salt, the same layout as the stored bytes, so the whole
      // arrays are compared; isEqual also compares in time independent of where they differ.
      return java.security.MessageDigest.isEqual(passwordToCompare, passwordElements.getDecodedPasswordAndSalt());

    } catch (CryptoException e) {

      if (TRACE_LOG.isEnabled(Level.ERROR)) {
        TRACE_LOG.log(Level.ERROR, "Hashing error " + getAlgorithm(), e);
      }

      throw new SystemException("Unexpected error while " + getAlgorithm() + " hashing password", e);
    }
  }

  /**
   * Retrieves the algorithm of the HashAlgorithm implementation.
   *
   * @return The algorithm.
   */
  protected abstract String getAlgorithm();

  /**
   * Retrieves the CryptoTemplate of the HashAlgorithm implementation. The CryptoTemplate indicates the underlying
   * cryptographic algorithm used such that the CryptoFactory is able to select the correct MessageDigest
   * implementation to ensure it has the correct message digest length.
   *
   * @return The CryptoTemplate of the implementation.
   */
  protected abstract String getCryptoTemplate();

  /**
   * Retrieves the number of bytes that a hash algorithm provides as output.
   *
   * @return The number of bytes of the hash.
   */
  protected abstract int getHashLength();

  /**
   * Retrieve the salt from the decoded password and salt byte array.
   *
   * @param decodedPasswordAndSalt The decoded password byte array.
   * @return The salt byte array.
   */
  protected byte[] getSalt(byte[] decodedPasswordAndSalt) {

    // At least one salt byte must follow the digest; a stored value of exactly the hash length, or
    // shorter, is rejected rather than read as having an empty salt.
    if (decodedPasswordAndSalt.length <= getHashLength()) {

      if (TRACE_LOG.isEnabled(Level.ERROR)) {
        TRACE_LOG.log(Level.ERROR,
          "Insuffissient data provided to determine the salt, length = " + decodedPasswordAndSalt.length);
      }

      throw new SystemException("Insuffissient bytes provided to determine the salt");
    }

    // With a 32-byte hash and 40 decoded bytes, the salt is bytes 32 to 39, 8 bytes long.
    byte[] salt = new byte[decodedPasswordAndSalt.length - getHashLength()];
    System.arraycopy(decodedPasswordAndSalt, getHashLength(), salt, 0, salt.length);
    return salt;
  }

  /**
   * Generates random bytes for salting.
   *
   * @param length The number of bytes to generate.
   * @return A number of random bytes.
   */
  protected byte[] generateSalt(int length) {

    // A length of zero gives an empty salt, which hash still appends as nothing; a negative length
    // fails when the array is allocated.
    byte[] salt = new byte[length];
    getRandomNumberGenerator().nextBytes(salt);

    return salt;
  }

  /**
   * Retrieves a SecureRandom implementation specifically for generating passwords.
   *
   * @return The SecureRandom implementation.
   */
  protected abstract SecureRandom getRandomNumberGenerator();

  /**
   * Determines whether the salt hashed first or second.
   *
   * @return True if the salt is hashed first, otherwise false.
   */
  protected abstract boolean hashSaltFirst();

  /**
   * Generates the hash byte array of some input plain text. The salt is fed to the digest before or after the plain
   * text depending on hashSaltFirst(), and is then appended to the digest output.
   *
   * @param plainText The plain text that is to be hashed.
   * @param salt The salt bytes to use.
   *
   * @return The hashed output.
   *
   * @throws CryptoException A cryptographic exception.
   */
  protected byte[] hash(String plainText, byte[] salt) throws CryptoException, SystemException {

    MessageDigest messageDigest;

    try {

      messageDigest = CryptoFactory.getInstance().getMessageDigest(getCryptoTemplate());

      int saltLength = 0;

      // A null salt hashes the plain text alone and yields an output of exactly getHashLength()
      // bytes.
      if (salt != null) {

        saltLength = salt.length;

        if (hashSaltFirst()) {
          messageDigest.update(salt);
        }
      }

      messageDigest.update(plainText.getBytes(DEFAULT_CHARSET));

      // The salt is fed once, either before or after the text; the order must match how stored
      // values were produced or comparisons fail.
      if (salt != null && !hashSaltFirst()) {
        messageDigest.update(salt);
      }

      // The buffer holds the digest at the front and the raw salt after it, the layout getSalt
      // expects when reading a stored value.
      byte[] hashedText = new byte[getHashLength() + saltLength];
      int len = messageDigest.digest(hashedText, 0, getHashLength());

      // A digest of any other length would misplace the salt and break getSalt, so it is treated
      // as a crypto failure.
      if (len != getHashLength()) {
        throw new CryptoException("MessageDigest did not produce expected size");
      }

      if (salt != null) {
        System.arraycopy(salt, 0, hashedText, len, saltLength);
      }

      return hashedText;

    } catch (UnsupportedEncodingException e) {

      if (TRACE_LOG.isEnabled(Level.ERROR)) {
        TRACE_LOG.log(Level.ERROR, "Critical failure in the JVM - " + DEFAULT_CHARSET + " encoding is not present.");
      }

      throw new SystemException("Critical failure in the JVM - " + DEFAULT_CHARSET + " encoding is not present.", e);
    }
  }

  /**
   * Generates the hash string of the salted plain text. The salt is fed to the digest before or after the plain
   * text depending on hashSaltFirst() and appended to the digest output; the result is encoded to a string.
   *
   * @param plainText The plain text that is to be hashed.
   * @param salt The salt bytes to use.
   *
   * @return The hashed string.
   *
   * @throws CryptoException A cryptographic exception.
   */
  protected String hashAndEncode(String plainText, byte[] salt) throws CryptoException {
    return stringEncode(hash(plainText, salt));
  }

  /**
   * Performs a String encoding of the byte array.
   *
   * @param hash The byte array representation of the hash to encode.
   * @return The string representation of the hash.
   */
  protected abstract String stringEncode(byte[] hash);

}
