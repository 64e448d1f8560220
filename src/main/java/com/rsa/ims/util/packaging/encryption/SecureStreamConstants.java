/*
 * Shared constants for password-based stream encryption: key-derivation settings (iteration count,
 * salt and IV lengths, a PBE algorithm name), a provider name, and the parts of an AES
 * transformation.
 */
package com.rsa.ims.util.packaging.encryption;

/**
 * Constants used in secure stream creation.
 * 
 */
public interface SecureStreamConstants
{
  public static final int HASH_ITER        = 100000;
  public static final int SALT_LEN         = 32;
  public static final int IV_LEN           = 16;
  public static final String ALG_ID        = "PBEWithHmacSHA1AndDESede";
  public static final int RANDOM_PREFIX_LENGTH = 16; // 0x10
  // The provider name for JsafeJCE
  public static final String JSAFE_JCE = "JsafeJCE";
  public static final String HMAC_SHA256_NAME = "com.rsa.ims.security.crypto.TamperEvidentHMACKey";
  public static final int    AES_KEY_LENGTH_BITS  = 256;
  public static final String AES_ID       = "AES";
  public static final String AES_MODE     = "CBC"; // Cipher block chaining
  public static final String AES_PADDING  = "PKCS5Padding";
  /**
   * Joins to "AES/CBC/PKCS5Padding", the algorithm/mode/padding form that
   * javax.crypto.Cipher.getInstance accepts.
   */
  public static final String AES_ALG_ID   = AES_ID + "/" + AES_MODE + "/" + AES_PADDING;
}
