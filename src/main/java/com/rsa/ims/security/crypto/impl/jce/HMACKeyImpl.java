/*
 * HMAC key backed by a JCE Mac. It keeps one shared Mac for the incremental update and digest
 * calls, and builds a separate Mac for each one-shot hash. The key is either decoded from bytes or
 * made from keyLength random bytes. setKey and deserialization key the shared Mac again with the
 * new key. Both the Mac and the key are transient; custom serialization writes the encoded key
 * after the default fields and rebuilds both fields on reading.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HMACKeyImpl extends AbstractJceKey implements HMACKey {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(HMACKeyImpl.class);

	private static final long serialVersionUID = 20050222L;

	private final static int BUF_SIZE = 4096;

	/**
	 * Shared Mac for update and digest; its running state lasts across calls until a digest or
	 * reset.
	 */
	private transient Mac hmac = null;
	private transient SecretKey hmacKey = null;
	/**
	 * Counted in bytes, unlike the bit count in DataEnciphermentKeyImpl. Every constructor
	 * replaces the default of 20.
	 */
	private int keyLength = 20 ;
	private String algId = null;

	protected HMACKeyImpl(CryptoFactory factory, CryptoDef def) 
	throws CryptoException {
		// Casts the def to HMACKeyDef, so any other def type fails with ClassCastException.
		this(factory,
				((HMACKeyDef) def).getAlgorithm(),
				((HMACKeyDef) def).getKeySize(),
				def.isNonFips()
			);
		setCryptoDefName(def.getDefName());
	}

	protected HMACKeyImpl(CryptoFactory factory, byte[] encodedKey, CryptoDef def)
	throws CryptoException {
		super(def.isNonFips() ? factory.getNonFipsProviderName() : factory.getFipsProviderName());
		algId = ((HMACKeyDef) def).getAlgorithm();
		keyLength = ((HMACKeyDef) def).getKeySize();
		// The encoded bytes are not checked against keyLength here, whereas setKey checks them.
		hmacKey = new SecretKeySpec(encodedKey, algId);
		setCryptoDefName(def.getDefName());
		try {
			// The Mac is created and keyed at once, so update and digest work right after
			// construction. A missing algorithm or a rejected key is logged and wrapped.
			hmac = Mac.getInstance(algId, provider);
			hmac.init(hmacKey);
		} catch (Exception e) {
			String msg = "Exception creating MAC object or setting the key"; 
			TRACE_LOG.log(Level.WARN, msg, e);
			throw new CryptoException(msg, e);
		}
	}

	protected HMACKeyImpl(CryptoFactory factory, String algorithmId, int keySize, boolean isNonFips)
	throws CryptoException {
		super(isNonFips ? factory.getNonFipsProviderName() : factory.getFipsProviderName());
		algId = algorithmId;
		keyLength = keySize;
		// keyLength random bytes become the key; for example, a size of 32 gives a 32-byte key.
		byte[] keyData = new byte[keyLength];
		random.nextBytes(keyData);
		hmacKey = new SecretKeySpec(keyData, algId);

		try {
			hmac = Mac.getInstance(algId, provider);
			hmac.init(hmacKey);
		} catch (Exception e) {
			String msg = "Exception creating MAC object or setting the key"; 
			TRACE_LOG.log(Level.WARN, msg, e);
			throw new CryptoException(msg, e);
		}
	}

	/*
	 * @see com.rsa.ims.security.crypto.HMACKey#setKey(byte[])
	 */
	public void setKey(byte[] key) throws CryptoException {
		if (key == null) {
			throw new CryptoException("Invalid HMAC key");
		}
		// The key must have exactly keyLength bytes; for example, a key length of 20 rejects a
		// 16-byte array.
		if (key.length != keyLength ) {
			throw new CryptoException("Input key length [" + key.length + 
					"] does not match: " + keyLength);
		}
		try{
			hmacKey = new SecretKeySpec(key, algId);
			// Keying the shared Mac again discards any data already fed to it through update.
			hmac.init(hmacKey);
		} catch (InvalidKeyException e) {
			String msg = "Exception re-initializing HMAC";
			TRACE_LOG.log(Level.WARN, msg, e);
			throw new CryptoException(msg, e);
		}
	}

	/*
	 * @see com.rsa.ims.security.crypto.HMACKey#hash(byte[])
	 */
	public byte[] hash(byte[] plainText) throws CryptoException {
		if (plainText == null ){
			throw new CryptoException("plain text is invalid; it can not be null");
		}

		// Delegates to the stream form, which reads the array in 4096-byte chunks.
		ByteArrayInputStream is = new ByteArrayInputStream(plainText) ;
		byte[] hash = hash(is);
		return hash;
	}

	/*
	 * @see com.rsa.ims.security.crypto.HMACKey#hash(java.io.InputStream)
	 */
	public byte[] hash(InputStream stream) throws CryptoException {
		byte[] hash;

			try{
				// A new Mac for each call keeps this one-shot hash from touching the shared Mac's
				// pending update state.
				Mac hmac= Mac.getInstance(algId, provider);
				hmac.init(hmacKey) ;
				byte[] buffer = new byte[BUF_SIZE] ;
				int numBytesRead ;

				// Reads until read returns -1 at end of stream; the stream is not closed here.
				while ((numBytesRead = stream.read(buffer)) != -1)
					hmac.update(buffer, 0, numBytesRead);

				hash = hmac.doFinal() ;
			} catch(GeneralSecurityException gse) {
				String msg = "Exception initializing HMAC"; 
				TRACE_LOG.log(Level.WARN, msg, gse);
				throw new CryptoException(msg, gse);
			} catch (IOException ioe) {
				String msg = "Exception reading from the stream";
				TRACE_LOG.log(Level.WARN, msg, ioe);
				throw new CryptoException(msg, ioe);
			}

		return hash;
	}

	/**
	 * @return Returns the hmacKey.
	 */
	public Key getJceKey() {
		return hmacKey;
	}

	/*
	 * @see com.rsa.ims.security.crypto.HMACKey#getEncodedKey()
	 */
	public byte[] getEncodedKey() {
		return hmacKey.getEncoded();
	}

	/*
	 * @see com.rsa.ims.security.crypto.Key#isRotationCapable()
	 */
	public boolean isRotationCapable() {
		return true;
	}

	/*
	 * @see com.rsa.ims.security.crypto.MessageDigest#update(byte)
	 */
	public void update(byte input) throws CryptoException {
			hmac.update(input);
	}

	public void update(byte[] input) throws CryptoException {
		hmac.update(input);
	}

	/**
	 * @see com.rsa.ims.security.crypto.MessageDigest#update(byte[], int, int)
	 */
	public void update(byte[] input, int offset, int len) throws CryptoException {
		hmac.update(input, offset, len);
	}

	/*
	 * @see com.rsa.ims.security.crypto.MessageDigest#reset()
	 */
	public void reset() throws CryptoException {
		hmac.reset();
	}

	/*
	 * @see com.rsa.ims.security.crypto.MessageDigest#digest()
	 */
	public byte[] digest() throws CryptoException {
		// doFinal resets the Mac, so the next update starts a new MAC under the same key.
		return hmac.doFinal();
	}

	public byte[] digest(byte[] input) throws CryptoException {
		return hmac.doFinal(input);
	}

	/**
	 * @see com.rsa.ims.security.crypto.MessageDigest#digest(byte[], int, int)
	 */
	public int digest(byte[] buf, int offset, int len) throws CryptoException {
		try {
			// The count returned is the Mac length, which is the number of bytes doFinal writes
			// into buf from offset. If there is too little room, the exception is wrapped.
			int numBytes = hmac.getMacLength();
			hmac.doFinal(buf, offset);
			return numBytes;
		} catch (Exception e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Same layout as DataEnciphermentKeyImpl's serialization: the default fields, then the
		// key's length and its bytes.
		out.defaultWriteObject();
		byte[] encodedKey = getEncodedKey();
		out.writeInt(encodedKey.length);
		out.write(encodedKey);
	}

	private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			// get the encoded key from the stream
			int size = in.readInt();
			byte [] encodedKey = new byte[size];
			in.readFully(encodedKey);
			// Both transient fields are rebuilt from the algId and provider already restored. Any
			// failure becomes an IOException that carries the message.
			hmacKey = new SecretKeySpec(encodedKey, algId);
			hmac = Mac.getInstance(algId, provider);
			hmac.init(hmacKey);
		} catch (Exception e) {
			String msg = "Exception creating MAC object or setting the key"; 
			TRACE_LOG.log(Level.WARN, msg, e);
			throw new IOException(msg + ": " + e.getMessage());
		}
	}
}
