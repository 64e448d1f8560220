package com.rsa.ims.security.utils;

/**
 * Interface defining hashing algorithm requirements.
 */
public interface HashAlgorithm {

  /**
   * Compare a given hashed password against an unhashed value and return a boolean indicating if they match.
   */
  boolean compare(String unhashedPassword, PasswordElements hashedPassword, int saltSize);

  /**
   * Encode (that is hash) the given unhashed password with the given hashing algorithm and return a string.
   */
  String encode(String unhashedPassword, int saltSize);

}
