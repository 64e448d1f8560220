/*
 * Decrypts an imported data package read from a stream. It reads a length-prefixed wrapped block
 * and unwraps it with the caller's DecryptionKey. It then parses the unwrapped bytes into a
 * symmetric key and an IV, and returns a cipher stream that decrypts the rest of the input. Calls
 * go in order: setSecureRandom, then init, then finish. The cipherStream and drainOnFinish fields
 * carry state from init to finish, so one instance serves one package at a time.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.security;

import com.rsa.authmgr.internal.admin.exportimport.DataPackageFormatException;
import com.rsa.authmgr.internal.admin.exportimport.security.ImportDataDecrypter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.cipherStream.IMSCipherInputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ImportDataAESDecrypterImpl implements ImportDataDecrypter
{
  private static TraceLog logger = TraceLog
    .getTraceLogger(ImportDataAESDecrypterImpl.class);

  /**
   * Stream handed out by the latest init. It is null before init and after finish.
   */
  private IMSCipherInputStream cipherStream;
  /**
   * Copied from init so that finish knows whether to read the remaining input before closing.
   */
  private boolean drainOnFinish;

  private SecureRandom secureRandom = null;

  /**
   * Must be given a non-null value before init, or init throws IllegalStateException.
   */
  public void setSecureRandom(SecureRandom secureRandom)
  {
    this.secureRandom = secureRandom;
  }

  @Override
  public InputStream init(InputStream inStream, boolean drainOnFinish,
    DecryptionKey decryptKey, EncryptionKey encryptKey) throws IllegalStateException,
    IllegalArgumentException, IOException, CryptoException, DataPackageFormatException
  {
    // Arguments are checked before any bytes are read, so a rejected call leaves inStream
    // untouched.
    if (inStream == null)
      throw new IllegalArgumentException(encryptedStrings[9]);
    if (decryptKey == null)
      throw new IllegalArgumentException(encryptedStrings[6]);
    if (this.secureRandom == null)
      throw new IllegalStateException(encryptedStrings[7]);

    this.drainOnFinish = drainOnFinish;

    // decryptKeyAndIV consumes the header from inStream, so the cipher stream built below starts
    // at the first byte of the encrypted body.
    ByteBuffer envelope = ByteBuffer.wrap(decryptKeyAndIV(inStream, decryptKey));
    byte[] encKeyBytes = null;
    byte[] encIVBytes = null;

    try
    {
      // The envelope holds a big-endian short length and the key bytes, then a short length and
      // the IV bytes. For example, 00 10, 16 key bytes, 00 10 and 16 IV bytes yield a 16-byte key
      // and a 16-byte IV. A length with the top bit set, such as 0x8000, reads as negative and is
      // rejected. Any bytes after the IV are ignored.
      short length = envelope.getShort();
      if (length <= 0) throw new DataPackageFormatException(encryptedStrings[11]);
      encKeyBytes = new byte[length];
      // If fewer than length bytes remain, get throws BufferUnderflowException, and the catch
      // below reports it as a malformed package.
      envelope.get(encKeyBytes);

      length = envelope.getShort();
      if (length <= 0) throw new DataPackageFormatException(encryptedStrings[8]);
      encIVBytes = new byte[length];
      envelope.get(encIVBytes);
    }
    catch (BufferUnderflowException e)
    {
      if (logger.isEnabled(Level.ERROR))
      {
        logger.log(Level.ERROR, encryptedStrings[10], e);
      }
      throw new DataPackageFormatException(encryptedStrings[10], e);
    }

    this.cipherStream =
      initCipherStream(inStream, encKeyBytes, encryptKey, encIVBytes);
    return cipherStream;
  }

  @Override
  public void finish() throws
    IOException
  {
    // Calling finish without init, or calling it twice, does nothing.
    if (cipherStream == null)
      return;

    try
    {
      if (drainOnFinish)
      {
        byte[] buf = new byte[512];
        // Reads until read returns -1 (or 0), pulling the whole remaining input through the
        // cipher.
        while (cipherStream.read(buf) > 0)
          ;
      }
    }
    catch (Throwable t)
    {
      // The stream is closed and the field cleared even when draining fails, so a later finish
      // returns at once.
      cipherStream.close();
      cipherStream = null;
      throw t;
    }
    cipherStream.close();
    cipherStream = null;
  }

  protected byte[] decryptKeyAndIV(InputStream inStream, DecryptionKey decryptKey)
    throws CryptoException, DataPackageFormatException, IOException
  {
    byte[] actualKey = null;
    try
    {
      DataInputStream dis = new DataInputStream(inStream);
      // The header is a signed big-endian short length followed by that many bytes of wrapped key.
      // readFully throws EOFException if the input ends first.
      short ekeylen = dis.readShort();
      if (ekeylen <= 0)
        throw new DataPackageFormatException(encryptedStrings[12]);
      byte[] ekeybytes = new byte[ekeylen];
      dis.readFully(ekeybytes);
      actualKey = decryptKey.decrypt(ekeybytes);
    }
    catch (EOFException ex)
    {
      // A truncated header becomes a format error and is not logged. Other I/O errors are logged
      // and rethrown unchanged.
      throw new DataPackageFormatException(encryptedStrings[10], ex);
    }
    catch (IOException ex)
    {
      if (logger.isEnabled(Level.ERROR))
      {
        logger.log(Level.ERROR, encryptedStrings[13], ex);
      }
      throw ex;
    }
    return actualKey;
  }

  protected IMSCipherInputStream initCipherStream(InputStream inStream,
    byte[] encKeyBytes, EncryptionKey encryptKey, byte[] encIVBytes) throws CryptoException,
    IllegalStateException
  {
    // The algorithm name and the transformation and provider below come from the string table.
    SecretKeySpec encKey = new SecretKeySpec(encKeyBytes, encryptedStrings[2]);

    IMSCipherInputStream imsCipherIn = null;

    try
    {
      Cipher cipher = Cipher.getInstance(encryptedStrings[1], encryptedStrings[5]);
      IvParameterSpec ivSpec = new IvParameterSpec(encIVBytes);
      // An IV of the wrong size fails here as InvalidAlgorithmParameterException. A key the cipher
      // rejects becomes CryptoException, and a missing algorithm, provider or padding becomes
      // IllegalStateException.
      cipher.init(Cipher.DECRYPT_MODE, encKey, ivSpec);

      imsCipherIn = new IMSCipherInputStream(inStream, cipher);
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new IllegalStateException(encryptedStrings[4], ex);
    }
    catch (InvalidAlgorithmParameterException ex)
    {
      throw new IllegalStateException(encryptedStrings[0], ex);
    }
    catch (NoSuchProviderException e)
    {
      throw new IllegalStateException(encryptedStrings[4], e);
    }
    catch (NoSuchPaddingException e)
    {
      throw new IllegalStateException(encryptedStrings[4], e);
    }
    catch (InvalidKeyException e)
    {
      throw new CryptoException(encryptedStrings[3], e);
    }

    return imsCipherIn;
  }


  public static boolean bypass;



		// single-character strings get an extra XOR with 0x14 before decoding
		private static char[] encodeChars(String inputString )
		{
			char ka[] = inputString.toCharArray();           
			if ( ka.length< 2 ) {
				   ka[0] = (char)(ka[0] ^ 0x14);
			}
			
				return ka;
		}

		// XORs each character with a rotating five-value key
		private static String decodeString(char ka[])
		{
			
			// The length is recomputed on each pass, but the array never changes size, so the loop
			// visits each char once. Char i is XORed with keys[i % 5], so chars 0 and 5 share a
			// key. interning the result makes equal results share one String instance.
			char lengthf = (char)ka.length;
			char keys[] = new char[] {0x24, 0x7F, 0x2B, 0x4B, 0x14};
			int i = 0;
			char icur = 0;
			while (i < lengthf){
				 icur = ka[i];
				ka[i] = ( char)(icur ^  keys[i% 5]);
				i++;
				 lengthf = (char)ka.length;
			}
			return new String(ka).intern();
		} 
		
		
		/**
		 * Built once during class initialization. Its fixed indices are referenced by the message
		 * and algorithm lookups in init, decryptKeyAndIV and initCipherStream.
		 */
		private static final String[] encryptedStrings = new String[] {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

}
