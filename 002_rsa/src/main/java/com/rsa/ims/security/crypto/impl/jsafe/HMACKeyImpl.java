/*
 * HMAC key backed by JSAFE, with two ways to compute a MAC. hash creates a new JSAFE_MAC on each
 * call and computes the MAC in one pass. update and digest feed and then finish the long-lived
 * macObject field, which is reinitialized after each digest for the next message. Every
 * constructor initializes macObject with the key, so streaming can start right after construction.
 * setKey replaces the key bytes and initializes macObject again with them.
 */
package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_MAC;
import com.rsa.jsafe.JSAFE_SecretKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

public class HMACKeyImpl 
extends AbstractJsafeKey implements HMACKey {
   private static final long serialVersionUID = 20050222;
   /**
    * Chunk size used when reading an input stream in hash.
    */
   private static final int BUF_SIZE = 4096;

   /**
    * Each constructor replaces this default with the definition's size, and setKey then requires
    * exactly this many bytes.
    */
   private int keyLength = 20;
   private String algId = null;
   private JSAFE_MAC macObject = null;
   private JSAFE_SecretKey hmacKey = null;
   /**
    * Transient and lazily created. After deserialization it is null, and update(byte) creates it
    * again on first use.
    */
   private transient byte[] oneByte = null;

   protected HMACKeyImpl(CryptoDef keyDef) throws CryptoException {
      this(((HMACKeyDef) keyDef).getAlgorithm(),
           ((HMACKeyDef) keyDef).getKeySize()); 
      setCryptoDefName(keyDef.getDefName());
   }

   /**
    * Wraps supplied bytes without comparing their count with the configured key size; only setKey
    * enforces that length.
    */
   protected HMACKeyImpl(byte[] keyBytes, CryptoDef keyDef)
   throws CryptoException {
      algId = ((HMACKeyDef) keyDef).getAlgorithm();
      keyLength = ((HMACKeyDef) keyDef).getKeySize();
      try {
         macObject = JSAFE_MAC.getInstance(algId, "Java");
         hmacKey = macObject.getBlankKey();
         hmacKey.setSecretKeyData(keyBytes, 0, keyBytes.length);
         macObject.macInit(hmacKey, random);
      }
      catch (Exception exc) {
         String msg = "Exception initializing HMACKeyImpl";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
      setCryptoDefName(keyDef.getDefName());
   }

   protected HMACKeyImpl(String algId, int keyLength) throws CryptoException {
      this.algId = algId;
      this.keyLength = keyLength;
      try {
         macObject = JSAFE_MAC.getInstance(this.algId, "Java");
         hmacKey = macObject.getBlankKey();
         int[] keyLengths = { keyLength };
         hmacKey.generateInit(keyLengths, random);
         hmacKey.generate();
         macObject.macInit(hmacKey, random);
      }
      catch (Exception exc) {
         String msg = "Exception initializing HMACKeyImpl";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
   }

   public void setKey(byte[] keyBytes)
   throws CryptoException {
      // Null and wrong-length input are both rejected before the JSAFE key is touched, so on these
      // errors the previous key stays in force.
      if (keyBytes == null) {
         throw new CryptoException("Invalid HMAC key");
      }
      
      if (keyBytes.length != keyLength) {
         throw new CryptoException("Input key length [" + keyBytes.length 
               + "] does not match: " + keyLength);
      }

      try {
         hmacKey.setSecretKeyData(keyBytes, 0, keyBytes.length);
         macObject.macInit(hmacKey, random);
      }
      catch (Exception exc) {
         String msg = "Exception re-initializing HMAC";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
   }

   public byte[] hash(byte[] clearText)
   throws CryptoException {
      if (clearText == null) {
         throw new CryptoException("plain text is invalid; it can not be null");
      }
      return hash(new ByteArrayInputStream(clearText));
   }

   public byte[] hash(InputStream clearText)
   throws CryptoException {
      try {
         // This local MAC object hides the field, so a one-shot hash never disturbs a streaming
         // computation that update has started. The stream is read to its end but not closed; the
         // caller keeps ownership of it.
         JSAFE_MAC macObject = JSAFE_MAC.getInstance(algId, "Java");
         macObject.macInit(hmacKey, random);
         byte[] buf = new byte[BUF_SIZE];
         int numRead = 0;
         while ((numRead = clearText.read(buf)) != -1) {
            macObject.macUpdate(buf, 0, numRead);
         }
         byte[] bytes =  macObject.macFinal();
         // Clears the temporary MAC object's sensitive state once the result has been taken.
         macObject.clearSensitiveData();
         return bytes;
      }
      catch (IOException ioe) {
         String msg = "Exception reading from the stream";
         debug.log(Level.WARN, msg, ioe);
         throw new CryptoException(msg, ioe);
      }
      catch (Exception exc) {
         String msg = "Exception initializing HMAC";
         debug.log(Level.WARN, msg, exc);
         throw new CryptoException(msg, exc);
      }
   }

   public Key getJceKey() {
      throw new UnsupportedOperationException(
         "conversion of Jsafe Key to java.security.Key is not implemented");
   }

   public byte[] getEncodedKey() {
      return hmacKey.getSecretKeyData();
   }

   public boolean isRotationCapable() {
      return true;
   }

   /**
    * Reuses a single one-byte array so single-byte updates do not allocate a new array each time.
    */
   public void update(byte b) throws CryptoException {
      if (oneByte == null) {
         oneByte = new byte[1];
      }

      oneByte[0] = b;

      update(oneByte, 0, 1);
   }

   public void update(byte[] srcBuf) throws CryptoException {
      // A null array fails with NullPointerException when its length is read.
      update(srcBuf, 0, srcBuf.length);
   }

   public void update(byte[] srcBuf, int off, int cnt) throws CryptoException {
      try {
         macObject.macUpdate(srcBuf, off, cnt);
      }
      catch (JSAFE_InvalidUseException jsafe_iue) {
         throw new CryptoException(jsafe_iue.getMessage(), jsafe_iue);
      }
   }

   /**
    * Restarts the running computation with the same key, dropping bytes fed since the last digest
    * or reset.
    */
   public void reset() throws CryptoException {
      try {
         if (macObject != null) {
            macObject.macReInit();
         }
      }
      catch (Exception ex) {
         throw new CryptoException(ex.getMessage(), ex);
      }
   }

   public byte[] digest() throws CryptoException {
      try {
         // After finishing, the MAC object is reinitialized so the next update starts a new
         // message with the same key.
         byte[] buffer = macObject.macFinal();
         macObject.macReInit();
         return buffer;
      }
      catch (JSAFE_InvalidUseException jsafe_iue) {
         throw new CryptoException(jsafe_iue.getMessage(), jsafe_iue);
      }
   }

   public byte[] digest(byte[] srcBuf) throws CryptoException {
      try {
         // Feeds these last bytes and then finishes, the same as update(srcBuf) followed by
         // digest().
         macObject.macUpdate(srcBuf, 0, srcBuf.length);
         byte[] buffer = macObject.macFinal();
         macObject.macReInit();
         return buffer;
      }
      catch (JSAFE_InvalidUseException jsafe_iue) {
         throw new CryptoException(jsafe_iue.getMessage(), jsafe_iue);
      }
   }

   public int digest(byte[] outBuf, int off, int cnt) throws CryptoException {
      if (outBuf == null) {
         throw new IllegalArgumentException("No output buffer given");
      }

      // cnt is used only for this room check; macFinal itself decides how many bytes it writes at
      // off. Example: a 32-byte buffer with off 20 and cnt 20 leaves 12 bytes, so the call is
      // rejected.
      if (outBuf.length - off < cnt) {
         throw new IllegalArgumentException("Output buffer too small for specified offset and length");
      }

      try {
         int retval = macObject.macFinal(outBuf, off);
         macObject.macReInit();
         return retval;
      }
      catch (JSAFE_InvalidUseException jsafe_iue) {
         throw new CryptoException(jsafe_iue.getMessage(), jsafe_iue);
      }
   }
}
