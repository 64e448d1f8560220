package com.rsa.authmgr.internal.admin.agentmgt.crypto;

import com.rsa.authmgr.internal.coreapi.cipher.AceDESCipher;
import com.rsa.authmgr.internal.coreapi.cipher.AceDESCipherException;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;

import java.security.SecureRandom;

/**
 * <pre>
 * This class implements the generation and encryption of the node secret.
 * </pre>
 */
public class NodeSecretGenerator {

  private final static String cipherKey =
    decodeString(decodeChars(""));
  
  /**
   * <pre>
   * This method generates a 16 byte randomized octet string.
   * </pre>
   *
   * @return the node secret.
   * @throws CryptoException
   */
  public static byte[] generateNodeSecret() throws CryptoException {
    
    byte[] nodeSecret = new byte[16];
    
    CryptoFactory cryptoFactory = CryptoFactory.getInstance();
    SecureRandom rand = cryptoFactory.getSecureRandom();
    
    // Create the node secret.
    rand.nextBytes(nodeSecret);
    
    return nodeSecret;
  }
  
  /**
   * <pre>
   * This method encrypts the generated 16 byte node secret. The output
   * array consists of:
   * 
   *   64 randomized bytes
   *   16 bytes with the DES encryption of the node secret
   *   432 randomized bytes with the rest of the array.
   * </pre>
   *
   * @param nodeSecret the node secret.
   * @return the array with the nodeSecret encrypted
   * @throws CryptoException
   * @throws AceDESCipherException 
   */
  public static byte[] encryptNodeSecret(byte[] nodeSecret) throws CryptoException, 
    AceDESCipherException {
    
    CryptoFactory cryptoFactory = CryptoFactory.getInstance();
    SecureRandom rand = cryptoFactory.getSecureRandom();
    byte[] buffer64 = new byte[64];
    rand.nextBytes(buffer64);
    byte[] buffer512 = new byte[512];
    
    byte[] nodeSecretCryptoArray;

    AceDESCipher enc = new AceDESCipher(cipherKey);
    nodeSecretCryptoArray = enc.encrypt(nodeSecret);

    byte[] buffer432 = new byte[432];

    // Place the encrypted node secret between random bytes.
    rand.nextBytes(buffer432);
    System.arraycopy( buffer64, 0, buffer512, 0, 64);
    System.arraycopy( nodeSecretCryptoArray, 0, buffer512, 64, 16);
    System.arraycopy( buffer432, 0, buffer512, 64+16, 432);
    
    return buffer512;
  }

  /* String decoding helpers. */

  private static char[] decodeChars(String s) {
    char [] c = s.toCharArray();
    if (c.length < 2)
      c[0] = (char)(c[0] ^ 0x79);
    return c;
  }

  private static String decodeString(char[] ropen) {
    char [] r; int i;
    for (r = ropen, i = 0; r.length > i; i++)
      r[i] = (char)(r[i] ^ ((i % 5 == 0) ? 0x11 : ((i % 5 == 1) ? 0x1c : ((i % 5 == 2) ? 0x60 : ((i % 5 == 3) ? 0x35 : 0x79)))));
    return (new String(r)).intern();
  }
  
  // Shared counter; not used within this class.
  public static int counter = 0;
}
