/*
 * Symmetric data-encryption key built on a JCE Cipher, with an optional IV carried ahead of the
 * cipher text and an optional random prefix encrypted ahead of the clear text. Keys are either
 * decoded from bytes or generated by the provider's KeyGenerator. A Cipher is looked up fresh for
 * each encrypt or decrypt call, using cipherId and the provider name. The current IV is state
 * shared by getIV, setIV, encrypt and decrypt, so the order of these calls decides which IV is
 * used. The key is transient and is carried by custom serialization as a length-prefixed byte
 * array.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataEnciphermentKeyImpl extends AbstractJceKey implements DataEnciphermentKey {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DataEnciphermentKeyImpl.class);

	private static final long serialVersionUID = 20050222L;

	/**
	 * Minimum cipher text length when no IV is prefixed; this value is not read from the cipher.
	 */
	private static final int BLOCK_SIZE = 8;

	private static final byte[] EMPTY_PREFIX = new byte[0];

	private transient SecretKey key = null;
	/**
	 * The current IV. Unlike key, it is serialized with the default fields. Decrypting a prefixed
	 * message overwrites it with that message's IV.
	 */
	private byte[] iv = null;
	private final int ivLength;
	/**
	 * Counted in bits: a value of 128 means setKey needs 16 bytes, since 16 * 8 = 128.
	 */
	private final int keyLength;
	private final String cipherId;
	/**
	 * The part of cipherId before the first slash, so "AES/CBC/PKCS5Padding" gives "AES". It names
	 * the key specs and the KeyGenerator.
	 */
	private final String algorithm;
	private boolean ivPrefixed;

	// this flag indicates whether a random prefix is encrypted ahead of the clear text.
	private final boolean salted;

	protected DataEnciphermentKeyImpl(CryptoFactory factory, CryptoDef def) 
	throws CryptoException {
		// Casts the def for each value, so a def of another type fails with ClassCastException
		// before any key exists.
		this(factory,
				((DataEnciphermentKeyDef) def).getKeySize(),
				((DataEnciphermentKeyDef) def).getAlgorithm(),
				((DataEnciphermentKeyDef) def).isIvPrefixed(),
				((DataEnciphermentKeyDef) def).getIvLength(),
				((DataEnciphermentKeyDef) def).isSalted(),
				def.isNonFips()
			);
		setCryptoDefName(def.getDefName());
	}

	protected DataEnciphermentKeyImpl(CryptoFactory factory, byte[] encodedKey, CryptoDef def) 
	throws CryptoException {
		super(def.isNonFips() ? factory.getNonFipsProviderName() : factory.getFipsProviderName());
		setCryptoDefName(def.getDefName());
		DataEnciphermentKeyDef dekDef = (DataEnciphermentKeyDef) def; 
		keyLength = dekDef.getKeySize();
		cipherId = dekDef.getAlgorithm();
		algorithm = cipherId.split("/")[0];
		ivPrefixed = dekDef.isIvPrefixed();
		ivLength = dekDef.getIvLength();
		salted = dekDef.isSalted();
		// Unlike setKey, this does not check the length of encodedKey against keyLength.
		key = new SecretKeySpec(encodedKey, algorithm);
	}

	protected DataEnciphermentKeyImpl(CryptoFactory factory, 
			int keySize, String cipherType, boolean isIvPrefixed, int ivSize, 
			boolean isSalted, boolean isNonFips) 
	throws CryptoException {
		super(isNonFips ? factory.getNonFipsProviderName() : factory.getFipsProviderName());
		keyLength = keySize;
		cipherId = cipherType;
		algorithm = cipherId.split("/")[0];
		ivPrefixed = isIvPrefixed;
		ivLength = ivSize;
		salted = isSalted;
		try {
			// Uses the def's provider. An algorithm the provider lacks raises
			// NoSuchAlgorithmException, which is logged at WARN and wrapped.
			KeyGenerator keyGen = KeyGenerator.getInstance(algorithm, provider);
			// keyLength is passed as the generator's key size in bits; setKey converts a length in
			// bytes to bits before comparing.
			keyGen.init(keyLength, random);
			key = keyGen.generateKey();
		} catch (GeneralSecurityException gse) {
			String msg = "exception initializing";
			TRACE_LOG.log(Level.WARN, msg, gse);
			throw new CryptoException(msg, gse);
		}
	}

	/*
	 * @see com.rsa.ims.security.crypto.DataEnciphermentKey#getEncodedKey()
	 */
	public byte[] getEncodedKey() {
		return key.getEncoded();
	}

	/*
	 * @see com.rsa.ims.security.crypto.DataEnciphermentKey#setIV(byte[])
	 */
	public void setIV(byte[] iv) {
		// Accepts only an IV of exactly ivLength bytes. The caller's array is stored itself, so
		// later changes the caller makes to it show through.
		if (iv == null || iv.length != ivLength) {
			throw new IllegalArgumentException("IV length must be " + ivLength);
		}
		this.iv = iv;
	}

	/*
	 * @see com.rsa.ims.security.crypto.DataEnciphermentKey#getIV()
	 */
	public byte[] getIV() {
		if (iv == null) {
			// The IV is created lazily and then kept, so later encryptions without a prefixed IV
			// reuse it until setIV replaces it.
			iv = new byte[ivLength];
			random.nextBytes(iv);
		}
		return iv;
	}

	/**
	 * @return Returns the key.
	 */
	public Key getJceKey() {
		return key;
	}

	/*
	 * @see com.rsa.ims.security.crypto.DataEnciphermentKey#setKey(byte[])
	 */
	public void setKey(byte[] encodedKey) {
		// For example, with keyLength 256 only a 32-byte array passes.
		if (encodedKey.length * 8 != keyLength) {
			throw new IllegalArgumentException("Key length must be " + keyLength);
		}
		key = new SecretKeySpec(encodedKey, algorithm);
	}

	/*
	 * @see com.rsa.ims.security.crypto.DataEnciphermentKey#setKey(byte[], int, int)
	 */
	public void setKey(byte[] encodedKey, int offset, int length) {
		if (length * 8 != keyLength) {
			throw new IllegalArgumentException("Key length must be " + keyLength);
		}
		// Only the length bytes starting at offset become the key.
		key = new SecretKeySpec(encodedKey, offset, length, algorithm);
	}

	/*
	 * @see com.rsa.ims.security.crypto.Key#isRotationCapable()
	 */
	public boolean isRotationCapable() {
		return true;
	}

	/*
	 * @see com.rsa.ims.security.crypto.DataEnciphermentKey#decrypt(byte[])
	 */
	public byte[] decrypt(byte[] cipherText) throws CryptoException {
		validateCipherText(cipherText);
		// Without a prefixed IV, decryption needs an IV already set by setIV, or one created
		// earlier by getIV or encrypt on this instance.
		if (ivPrefixed == false && iv == null) {
			throw new CryptoException("Cannot decrypt using " + getCryptoDefName() + 
			" without setting an IV");
		}
		try {
			Cipher cipher = Cipher.getInstance(cipherId, provider);
			int cipherTextLen;
			int cipherTextStart;
			
			if (ivPrefixed) {
				// the IV is taken from the start of the cipher text
				iv = new byte[ivLength];
				System.arraycopy(cipherText, 0, iv, 0, ivLength);
			}
			// With ivPrefixed this is the IV just copied from the message; otherwise it is the
			// stored one.
			AlgorithmParameterSpec algParamSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, key, algParamSpec, random);
			
			if (ivPrefixed) {
				// For example, 48 bytes with ivLength 16 give the cipher 32 bytes starting at
				// index 16.
				cipherTextLen = cipherText.length - ivLength;
				cipherTextStart = ivLength;
			} else {
				cipherTextLen = cipherText.length;
				cipherTextStart = 0;
			}

			int recoveredTextLen = cipher.getOutputSize(cipherTextLen);
			byte[] recoveredText = new byte[recoveredTextLen];
			// doFinal returns the number of bytes it actually wrote; the prefix stripping or
			// trimming below works from that count.
			recoveredTextLen = cipher.doFinal(cipherText, cipherTextStart, 
					cipherTextLen, recoveredText, 0);

			if (salted) {
				// stripRandomPrefix receives the written length rather than the buffer size, and
				// its result replaces the buffer.
				recoveredText = stripRandomPrefix(recoveredText, recoveredTextLen);
			} else if (recoveredTextLen != recoveredText.length) {
				// getOutputSize is only an upper bound once padding is removed
				recoveredText = Arrays.copyOf(recoveredText, recoveredTextLen);
			}

			return recoveredText;
		} catch (GeneralSecurityException gse) {
			String msg = "exception while decrypting";
			TRACE_LOG.log(Level.WARN, msg, gse);
			throw new CryptoException(msg, gse);
		}
	}

	/*
	 * @see com.rsa.ims.security.crypto.DataEnciphermentKey#encrypt(byte[])
	 */
	public byte[] encrypt(byte[] clearText) throws CryptoException {
		if (clearText == null) {
			throw new CryptoException("clear text is invalid; it can not be null");
		}
		try {
			Cipher cipher = Cipher.getInstance(cipherId, provider);
			// a prefixed IV travels ahead of the cipher text, so each message gets a fresh one
			if (ivPrefixed) {
				iv = null;
			}
			// This IV is the one a later decrypt needs. Without prefixing it does not travel with
			// the cipher text, so another instance must receive it through setIV.
			AlgorithmParameterSpec algParamSpec = new IvParameterSpec(getIV());
			cipher.init(Cipher.ENCRYPT_MODE, key, algParamSpec, random);
			
			byte[] salt;
			if (salted) {
				salt = getRandomPrefix();
			} else {
				salt = EMPTY_PREFIX;
			}

			// The size covers the random prefix plus the clear text, since both pass through the
			// same cipher. For example, if it returns 32 and the IV is 16 bytes, the array is 48
			// bytes, with cipher text from index 16.
			int cipherTextLen = cipher.getOutputSize(clearText.length + salt.length);
			
			byte[] cipherText;
			int outputLenUpdate;
			int ivOffset;
			
			if (ivPrefixed) {
				cipherText = new byte[cipherTextLen + iv.length];
				System.arraycopy(iv, 0, cipherText, 0, iv.length);
				outputLenUpdate = 0;
				ivOffset = iv.length;
			} else {
				cipherText = new byte[cipherTextLen];
				outputLenUpdate = 0;
				ivOffset = 0;
			}
			
			if (salted) {
				// The prefix goes in first through update, so it is encrypted ahead of the clear
				// text. update returns how many bytes it wrote, and doFinal continues right after
				// them.
				outputLenUpdate = cipher.update(salt, 0, salt.length, cipherText, (outputLenUpdate + ivOffset));
			}
			cipher.doFinal(clearText, 0, clearText.length, cipherText, (outputLenUpdate + ivOffset));

			return cipherText;
		} catch (GeneralSecurityException gse) {
			String msg = "exception while encrypting";
			TRACE_LOG.log(Level.WARN, msg, gse);
			throw new CryptoException(msg, gse);
		}
	}

	private void validateCipherText(byte[] cipherText) 
	throws CryptoException {
		int minLen;
		// For example, with ivLength 16 a prefixed text of 16 bytes is rejected and one of 17
		// passes; an unprefixed text of 7 bytes is rejected.
		if (ivPrefixed) {
			minLen = ivLength;
		} else {
			minLen = BLOCK_SIZE;
		}
		// Prefixed text needs at least one byte past the IV; the rest need at least one 8-byte
		// block.
		if (cipherText == null || cipherText.length < minLen || (ivPrefixed && cipherText.length == minLen)) {
			throw new CryptoException("cipher text is invalid; it is expected to be at least "
					+ minLen + " bytes");
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes the default fields first, then the key as an int length followed by its bytes;
		// readObject reads them back in this same order.
		out.defaultWriteObject();
		byte[] encodedKey = getEncodedKey();
		out.writeInt(encodedKey.length);
		out.write(encodedKey);
	}

	private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// get the encoded key from the stream
			int size = in.readInt();
			byte[] encodedKey = new byte[size];
			in.readFully(encodedKey);
			// Rebuilds the transient key using the algorithm that defaultReadObject has just
			// restored, which is why the default fields must be read first.
			key = new SecretKeySpec(encodedKey, algorithm);
	}
}
