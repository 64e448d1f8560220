/*
 * Symmetric data-encryption key backed by a JSAFE secret key. A DataEnciphermentKeyDef sets its
 * algorithm, key size and IV length, whether the IV is written ahead of the cipher text, and
 * whether a random prefix salts the plain text. The key either wraps supplied bytes or is
 * generated with the inherited random source. encrypt and decrypt each build a fresh JSAFE cipher
 * from cipherId, so only the key and the iv field carry over between calls. With a prefixed IV,
 * encrypt replaces iv on every call and decrypt reads it from the message. Otherwise the caller
 * must set or fetch the IV, and decrypt refuses to run without one.
 */
package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;

import java.security.Key;
import java.util.Arrays;

public class DataEnciphermentKeyImpl 
extends AbstractJsafeKey implements DataEnciphermentKey {
   private static final long serialVersionUID = 20050222;
   /**
    * Used only as the minimum cipher-text length when the IV is not prefixed.
    */
   private static final int BLOCK_SIZE = 8;// 8 bytes in a block
   /**
    * The prefix used when salting is off, so encrypt's length sum adds zero bytes.
    */
   private static final byte[] EMPTY_PREFIX = new byte[0];

   private JSAFE_SecretKey key = null;
   /**
    * Shared by setIV, getIV, encrypt and decrypt. When the IV is prefixed, encrypt sets it to null
    * and a new one is generated, and decrypt overwrites it with the IV read from the cipher text.
    */
   private byte[] iv = null;
   private int keyLength;
   private String cipherId;
   private boolean ivPrefixed;
   private int ivLength;
   private boolean salted;

   /**
    * Generates a new key: it delegates to the five-argument constructor and then records the
    * definition name. The delegated constructor does not record the name itself.
    */
   protected DataEnciphermentKeyImpl(CryptoDef keyDef)
   throws CryptoException {
      this(((DataEnciphermentKeyDef) keyDef).getKeySize(),
           ((DataEnciphermentKeyDef) keyDef).getAlgorithm(),
           ((DataEnciphermentKeyDef) keyDef).isIvPrefixed(),
           ((DataEnciphermentKeyDef) keyDef).getIvLength(),
           ((DataEnciphermentKeyDef) keyDef).isSalted());
      setCryptoDefName(keyDef.getDefName());
   }

   /**
    * Wraps supplied key bytes. Unlike setKey, it does not compare the byte count with the
    * configured key size; whether the bytes are accepted is left to JSAFE's setSecretKeyData.
    */
   protected DataEnciphermentKeyImpl(byte[] keyBytes, CryptoDef keyDef) 
   throws CryptoException {
      DataEnciphermentKeyDef def = (DataEnciphermentKeyDef) keyDef;
      keyLength = def.getKeySize();
      cipherId = def.getAlgorithm();
      ivPrefixed = def.isIvPrefixed();
      ivLength = def.getIvLength();
      salted = def.isSalted();
      try {
         JSAFE_SymmetricCipher cipher = 
            JSAFE_SymmetricCipher.getInstance(cipherId, "Java");
         key = cipher.getBlankKey();
         key.setSecretKeyData(keyBytes, 0, keyBytes.length);
      }
      catch (Exception exc) {
         String msg = "exception initializing AESKeyImpl";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
      setCryptoDefName(keyDef.getDefName());
   }

   protected DataEnciphermentKeyImpl(int keyLength, String cipherId, 
         boolean ivPrefixed, int ivLength, boolean salted)
   throws CryptoException {
      this.keyLength = keyLength;
      this.cipherId = cipherId;
      this.ivPrefixed = ivPrefixed;
      this.ivLength = ivLength;
      this.salted = salted;
      try {
         JSAFE_SymmetricCipher cipher = 
            JSAFE_SymmetricCipher.getInstance(this.cipherId, "Java");
         key = cipher.getBlankKey();
         // JSAFE's generateInit takes an array of key lengths; only the configured size is passed.
         int[] keyLengths = { this.keyLength };
         key.generateInit(keyLengths, random);
         key.generate();
      }
      catch (Exception exc) {
         String msg = "exception initializing AESKeyImpl";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
   }

   public byte[] getEncodedKey() {
      return key.getSecretKeyData();
   }

   /**
    * The caller's array is stored without copying, so later changes to it alter this key's IV.
    * With a prefixed IV, the next encrypt discards it anyway.
    */
   public void setIV(byte[] iv) {
      if ((iv == null) || (iv.length != ivLength)) {
         throw new IllegalArgumentException("IV length must be " + ivLength);
      }
      this.iv = iv;
   }

   /**
    * Lazily creates a random IV, so repeated encryptions without a prefixed IV reuse the same IV
    * until setIV is called.
    */
   public byte[] getIV() {
      if (iv == null) {
         iv = new byte[ivLength];
         random.nextBytes(iv);
      }
      return iv;
   }

   public Key getJceKey() {
      throw new UnsupportedOperationException(
            "conversion of Jsafe Key to java.security.Key is not implemented");
   }

   /**
    * The byte count must equal keyLength exactly, and the check runs before JSAFE is touched. A
    * null array fails with NullPointerException when its length is read.
    */
   public void setKey(byte[] keyBytes) {
      if (keyBytes.length != keyLength) {
         throw new IllegalArgumentException("Key length must be " + keyLength);
      }
      try {
         key.setSecretKeyData(keyBytes, 0, keyBytes.length);
      }
      catch (JSAFE_InvalidKeyException ike) {
         throw new IllegalArgumentException("The specified key is invalid", ike);
      }
   }

   /**
    * Only the length argument is checked against keyLength; the offset and the array bounds are
    * left to JSAFE.
    */
   public void setKey(byte[] keyBytes, int offset, int length) {
      if (length != keyLength) {
         throw new IllegalArgumentException("Key length must be " + keyLength);
      }
      try {
         key.setSecretKeyData(keyBytes, offset, length);
      }
      catch (JSAFE_InvalidKeyException ike) {
         throw new IllegalArgumentException("The specified key is invalid", ike);
      }
   }

   public boolean isRotationCapable() {
      return true;
   }

   public byte[] decrypt(byte[] cipherText)
   throws CryptoException {
      validateCipherText(cipherText);

      if (!ivPrefixed && (iv == null)) {
         throw new CryptoException("Cannot decrypt using " 
               + getCryptoDefName() + " without setting an IV");
      }

      try {
         JSAFE_SymmetricCipher cipher = 
            JSAFE_SymmetricCipher.getInstance(cipherId, "Java");
         int outBufIndex = 0;
         int inBufIndex = 0;
         int outBufSize = 0;
         int inBufSize = 0;
         // Example: ivLength 16 and a 48-byte input. Bytes 0–15 become the IV, decryption starts
         // at index 16, and 32 bytes are fed to the cipher.
         if (ivPrefixed) {
            iv = new byte[ivLength];
            System.arraycopy(cipherText, 0, iv, 0, ivLength);
            inBufIndex = ivLength;
            outBufSize = cipherText.length - ivLength;
         }
         else {
            outBufSize = cipherText.length;
         }
         cipher.setIV(iv, 0, iv.length);
         cipher.decryptInit(key, random);
         inBufSize = outBufSize;
         // JSAFE reports how much output room to allocate. The true plain-text length is tracked
         // in outBufIndex, which is why the buffer is trimmed afterwards.
         outBufSize = cipher.getOutputBufferSize(outBufSize);
         byte[] outBuf = new byte[outBufSize];
         outBufIndex = cipher.decryptUpdate(cipherText, inBufIndex, inBufSize, 
               outBuf, outBufIndex);
         // decryptFinal writes its remaining bytes at outBufIndex and returns how many it wrote;
         // adding that gives the total length of decrypted data.
         outBufSize = cipher.decryptFinal(outBuf, outBufIndex);
         outBufIndex += outBufSize;
         if (salted) {
            // The inherited stripRandomPrefix gets the buffer and its valid length, and removes
            // the salt that encrypt put in front of the clear text.
            outBuf = stripRandomPrefix(outBuf, outBufIndex);
         }
         else {
            outBuf = Arrays.copyOf(outBuf, outBufIndex);
         }

         return outBuf;
      }
      catch (Exception exc) {
         String msg = "exception while decrypting";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
   }

   public byte[] encrypt(byte[] clearText)
   throws CryptoException {
      if (clearText == null) {
         throw new CryptoException("clear text is invalid; it can not be null");
      }

      try {
         JSAFE_SymmetricCipher cipher = 
            JSAFE_SymmetricCipher.getInstance(cipherId, "Java");
         int outBufIndex = 0;
         int inBufIndex = 0;
         int outBufSize = 0;
         byte[] randomPrefix;
         if (salted) {
            randomPrefix = getRandomPrefix();
         }
         else {
            randomPrefix = EMPTY_PREFIX;
         }
         // Input size before encryption. For example, an 8-byte prefix and 20 bytes of clear text
         // give 28 bytes, which is passed to getOutputBufferSize.
         outBufSize = randomPrefix.length + clearText.length;
         // a prefixed IV travels ahead of the cipher text, so each message gets a fresh one
         if (ivPrefixed) {
            iv = null;
         }
         // Because iv was cleared above for prefixed mode, getIV creates a new random IV of
         // ivLength bytes. In non-prefixed mode, the existing IV is reused.
         cipher.setIV(getIV(), 0, iv.length);
         cipher.encryptInit(key, random);
         outBufSize = cipher.getOutputBufferSize(outBufSize);
         byte[] outBuf;
         // outBufIndex counts the encrypted bytes; inBufIndex is the IV offset
         if (ivPrefixed) {
            // Output layout is the plain IV, then the encrypted salt, then the encrypted clear
            // text. inBufIndex holds the offset where the cipher bytes begin, so every write below
            // adds it.
            outBuf = new byte[outBufSize + iv.length];
            System.arraycopy(iv, 0, outBuf, 0, iv.length);
            inBufIndex += iv.length;
         }
         else {
            outBuf = new byte[outBufSize];
         }
         if (salted) {
            outBufIndex = cipher.encryptUpdate(randomPrefix, 0, 
                  randomPrefix.length, outBuf, (outBufIndex + inBufIndex));
         }
         outBufIndex += cipher.encryptUpdate(clearText, 0, clearText.length,
               outBuf, (outBufIndex + inBufIndex));
         // encryptFinal writes the closing output after the update bytes. The whole buffer
         // allocated above is returned without trimming.
         cipher.encryptFinal(outBuf, outBufIndex + inBufIndex);
         return outBuf;
      }
      catch (Exception exc) {
         String msg = "exception while encrypting";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
   }

   private void validateCipherText(byte[] cipherText)
   throws CryptoException {
      // The length must be strictly greater than the minimum. With ivLength 16, a 16-byte input is
      // rejected and a 17-byte input passes this check.
      int minLength;
      if (ivPrefixed) {
         minLength = ivLength;
      }
      else {
         minLength = BLOCK_SIZE;
      }
      if ((cipherText == null) || (cipherText.length <= minLength)) {
         throw new CryptoException("cipher text is invalid; it is expected to be at least "
               + minLength + " bytes");
      }
   }
}
