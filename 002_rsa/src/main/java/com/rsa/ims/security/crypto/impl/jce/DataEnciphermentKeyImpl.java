package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DataEnciphermentKeyImpl implements the DataEnciphermentKey interface
 * 
 * @see com.rsa.ims.security.crypto.DataEnciphermentKey
 * 
 */
public class DataEnciphermentKeyImpl extends AbstractJceKey implements DataEnciphermentKey
{
	private static final long serialVersionUID = 20050222L;
	/**
	 * Used only as the minimum length for input whose IV is not prefixed.
	 */
	private static final int BLOCK_SIZE = 8;
	private static final byte[] EMPTY_PREFIX = new byte[0];
	/**
   * JCE Key implementation
   */
  private SecretKey key = null;
  /**
   * Initialization Vector
   */
	private byte[] iv = null;
	private int ivLength;
	private int keyLength;
	private String cipherId;
	private String algorithm;
	private boolean ivPrefixed;
	private boolean salted;

	/**
   * constructor for this Crypto Component
   * 
   * @param factory
   *          the CryptoFactory that will construct this Key
   * @param def
   *          the CryptoDef defines this Key
   * @throws CryptoException
   *           on error in construction
   */
  protected DataEnciphermentKeyImpl(
      CryptoFactory factory,
      CryptoDef def) throws CryptoException {
    this(factory, ((DataEnciphermentKeyDef)def).getKeySize(),
        ((DataEnciphermentKeyDef)def).getAlgorithm(),
        ((DataEnciphermentKeyDef)def).isIvPrefixed(),
        ((DataEnciphermentKeyDef)def).getIvLength(),
        ((DataEnciphermentKeyDef)def).isSalted());
    setCryptoDefName(def.getDefName());
  }

  /**
   * constructor from underlying loadable
   * 
   * @param factory
   *          the CryptoFactory that will construct this Key
   * @param jceKeyBytes
   *          encoded key bytes of underlying SecretKey
   * @param def
   *          the CryptoDef defines this Key
   * @throws CryptoException
   *           if loadable can not be activated
   * @see #getEncodedKey()
   * @see #getJceKey()
   */
  protected DataEnciphermentKeyImpl(
      CryptoFactory factory,
      byte[] jceKeyBytes,
      CryptoDef def) throws CryptoException {
    super(factory);

    DataEnciphermentKeyDef myDef = (DataEnciphermentKeyDef)def;
    this.keyLength = myDef.getKeySize();
    this.cipherId = myDef.getAlgorithm();
    // Keeps only the algorithm part of a transformation; for example, "AES/CBC/PKCS5Padding"
    // becomes "AES".
    this.algorithm = this.cipherId.split("/")[0];
    this.ivPrefixed = myDef.isIvPrefixed();
    this.ivLength = myDef.getIvLength();
    this.salted = myDef.isSalted();

    // set the underlying JCE Key
    key = new SecretKeySpec(jceKeyBytes, this.algorithm);
    setCryptoDefName(def.getDefName());
  }

	/**
	 * constructor for this Crypto Component
	 * 
	 * @param factory
	 *            the CryptoFactory instantiating this Key
	 * @param keyLength
	 *            the static length for this Key
	 * @throws CryptoException
	 *             if Key construction fails
	 */
  protected DataEnciphermentKeyImpl(
      CryptoFactory factory,
      int keyLength,
      String algorithm,
      boolean ivPrefix,
      int ivLength,
      boolean randomPrefix) throws CryptoException {
    super(factory);
    this.keyLength = keyLength;
    this.cipherId = algorithm;
    this.algorithm = this.cipherId.split("/")[0];
    this.ivPrefixed = ivPrefix;
    this.ivLength = ivLength;
    this.salted = randomPrefix;

    try
    {
      KeyGenerator keyGen = KeyGenerator.getInstance(this.algorithm, provider);
			// keyLength is in bits for KeyGenerator.init; setKey converts the byte count of a
			// key to bits before comparing.
			keyGen.init(this.keyLength, random);
			key = keyGen.generateKey();
		}
		catch (GeneralSecurityException e)
		{
			String msg = "exception initializing";
			debug.log(Level.WARN, msg, e);
			throw new CryptoException(msg, e);
		}
	}

	/**
	 * Get the encoded key.
	 * 
	 * @return A non-null byte array.
	 */
	public byte[] getEncodedKey()
	{
		return key.getEncoded();
	}

	/**
	 * This sets the initialization vector for the cipher. It must have the
	 * configured IV length and cannot be null.
	 * 
	 * @param iv
	 *            non-null initialization vector with size == ivLength.
	 * @throws IllegalArgumentException
	 *             if IV is either null or does not match the configured
	 *             IV length
	 */
	public void setIV(byte[] iv)
	{
		if (iv == null || iv.length != ivLength)
		{
			throw new IllegalArgumentException("IV length must be " + ivLength);
		}
		this.iv = iv;
	}

	/**
	 * getIV gets the IV, guaranteeing that the IV is non-null and initialized
	 * 
	 * @return IV as byte array
	 */
	public byte[] getIV()
	{
		if (iv == null)
		{
			// Created once and then reused, so a non-prefixed IV stays the same across encryptions
			// until setIV is called.
			iv = new byte[ivLength]; 
			random.nextBytes(iv);
		}
		return iv;
	}

	/**
	 * returns the underlying JCE implementation
	 * 
	 * @return non-null JCE Key instance
	 */
	public Key getJceKey()
	{
		return key;
	}

	/**
	 * sets the key
	 * 
	 * @param inBytes
	 *            non-null byte[] key
	 * @throws IllegalArgumentException
	 *             if the length of the inBytes array does not match that of the
	 *             Key as defined by the algorithm this DataEnciphermentKey uses
	 */
	public void setKey(byte[] inBytes)
	{
		// the key size is not checked by the SecretKeySpec constructor
		if (inBytes.length * 8 != keyLength)
		{
			throw new IllegalArgumentException("Key length must be " + keyLength);
		}
		key = new SecretKeySpec(inBytes, algorithm);
	}

	/**
	 * sets the key
	 * 
	 * @param inBytes
	 *            non-null byte[] key
	 * @param offset
	 *            offset in array
	 * @param length
	 *            length of this key in the array
	 * @throws IllegalArgumentException
	 *             if the length of the inBytes array does not match that of the
	 *             Key as defined by the algorithm this DataEnciphermentKey uses
	 */
	public void setKey(byte[] inBytes, int offset, int length)
	{
		if (length * 8 != keyLength)
		{
			throw new IllegalArgumentException("Key length must be " + keyLength);
		}
		key = new SecretKeySpec(inBytes, offset, length, algorithm);
	}

	public boolean isRotationCapable()
	{
		return true;
	}

	/**
	 * when the IV is not prefixed to the cipher text, caller must have
	 * previously invoked {@link DataEnciphermentKey#setIV(byte[])}
	 * 
	 * @param encodedInput
	 *            the cipher text
	 */
	public byte[] decrypt(byte[] encodedInput) throws CryptoException
	{
		validateCipherText(encodedInput);
		if (!ivPrefixed && iv == null)
		{ // IV must be prefixed or set via setIV
			throw new CryptoException("Cannot decrypt using " + getCryptoDefName() + " without setting an IV");
		}

		try
		{
			Cipher cipher = Cipher.getInstance(cipherId, provider);
      IvParameterSpec ivSpec = null;
      int cipherStart = 0;
      int cipherLength = 0;

      // Without a prefix, decryption depends on the same IV that was used for encryption.
      byte[] cipherIv = iv;
      if (ivPrefixed)
			{
        cipherIv = new byte[ivLength];
        // Reads the IV from the head of the input; validateCipherText has already ensured the
        // input is longer than ivLength.
        System.arraycopy(encodedInput, 0, cipherIv, 0, ivLength);
			}

			ivSpec = new IvParameterSpec(cipherIv);
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec, random);
      if (ivPrefixed)
			{
        // cipher text input array prefixed by IV
        cipherStart = ivLength;
        cipherLength = encodedInput.length - ivLength;
			}
			else
			{
        cipherStart = 0;
        cipherLength = encodedInput.length;
			}
      // getOutputSize can exceed the plaintext, so the real length comes from the value doFinal
      // returns.
      byte[] intermediate = new byte[cipher.getOutputSize(cipherLength)];
      int intermediateLength = cipher.doFinal(encodedInput,
          cipherStart, cipherLength, intermediate, 0);
      if (salted) {
        // strip random prefix search prevention
        intermediate = stripRandomPrefix(intermediate, intermediateLength);
      } else if (intermediateLength != intermediate.length) {
        intermediate = Arrays.copyOf(intermediate, intermediateLength);
      }
      // Without salt, the array is trimmed to intermediateLength.
      return intermediate;
		}
		catch (GeneralSecurityException gse)
		{
			String msg = "exception while decrypting";
			debug.log(Level.WARN, msg, gse);
			throw new CryptoException(msg, gse);
		}
	}

	/**
	 * Encrypts the data in the input byte array.
	 * 
	 * When the IV is prefixed to the cipher text, a fresh random IV is
	 * generated for each call. Otherwise the IV set via
	 * {@link DataEnciphermentKey#setIV(byte[])} is used, or a random IV is
	 * generated if none has been set.
	 * 
	 * @param in
	 *            a non-null message buffer to be encrypted.
	 * @return Encrypted/obfuscated values
	 */
	public byte[] encrypt(byte[] in) throws CryptoException
	{
		if (in == null)
		{
			throw new CryptoException("clear text is invalid; it can not be null");
		}

		try
		{
			Cipher cipher = Cipher.getInstance(cipherId, provider);

			byte[] result = null;
			byte[] randomPrefix = null;
			int outputLength = 0;
			int inputLength = 0;
			int updateLength = 0;
			int ivOffset = 0;

			// set the iv; a prefixed IV is drawn fresh for every message
			byte[] cipherIv;
			if (ivPrefixed)
			{
				cipherIv = new byte[ivLength];
				random.nextBytes(cipherIv);
			}
			else
			{
				cipherIv = getIV();
			}
			IvParameterSpec ivSpec = new IvParameterSpec(cipherIv);
			cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec, random);

			// added random prefix to buffer for search attack prevention
			if (salted)
			{
				randomPrefix = getRandomPrefix();
			}
			else
			{
				randomPrefix = EMPTY_PREFIX;
			}

			// The prefix is encrypted together with the message, so the output size is calculated
			// for both.
			inputLength = randomPrefix.length + in.length;
			// set the expected output length
			outputLength = cipher.getOutputSize(inputLength);

			// does IV need to be prefixed to the cipher text?
			if (ivPrefixed)
			{
				// expand the output array
				result = new byte[outputLength + cipherIv.length];

				// put the IV at the beginning of the cipher text
				System.arraycopy(cipherIv, 0, result, 0, cipherIv.length);

				// update the offset pointer
				ivOffset += cipherIv.length;
			}
			else
			{
				result = new byte[outputLength];
			}

			// Writes the prefix's cipher bytes first; doFinal then continues right after whatever
			// update produced, after the IV.
			if (salted)
			{
				// encrypt the data
				updateLength = cipher.update(randomPrefix, 0, randomPrefix.length, result, ivOffset);
			}

			// Output offset is the IV length plus the bytes update has already written, so the IV
			// is never overwritten.
			cipher.doFinal(in, 0, in.length, result, updateLength + ivOffset);

			return result;
		}
		catch (GeneralSecurityException gse)
		{
			String msg = "exception while encrypting";
			debug.log(Level.WARN, msg, gse);
			throw new CryptoException(msg, gse);
		}
	}

  private void validateCipherText(byte[] buf)
      throws CryptoException {
    // cipher text must start with IV
    int minLen = ivPrefixed ? ivLength : BLOCK_SIZE;
    // Strictly longer than minLen when the IV is prefixed, so input made up of an IV only is
    // rejected; otherwise a single 8-byte block is accepted.
    boolean testResult = buf != null && (ivPrefixed ? buf.length > minLen : buf.length >= minLen);
    if (!testResult) {
      throw new CryptoException(
          "cipher text is invalid; it is expected to be at "
              + "least " + minLen + " bytes");
    }
  }
}
