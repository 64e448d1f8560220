package com.rsa.ims.security.keymanager.utils;

import com.rsa.ims.common.Base64;
import com.rsa.ims.common.MapThreadLocal;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.security.SecurityContext;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.PrivilegedExceptionAction;

/**
 *
 * Base class for version encoded, encrypted blocks specific to IMS.
 * 
 * A concrete subclass packs its data in {@link #packData(ByteBuffer)} and unpacks it per
 * version in {@link #unpackData(int, ByteBuffer)}. Getters should call {@link #readBlock()}
 * before returning data, and setters should call {@link #setModified(boolean)} when the
 * data changes so that the encoded string is re-created.
 * 
 * The encoded form is the Base 64 encoding of the version (4 bytes) followed by the
 * encrypted packed data.
 */
abstract public class AbstractSecurityBlock implements Serializable {
	//
	// Name of the managed key used to encrypt security blocks
	//
	public static final String IMS_SECURITY_BLOCK_KEY = "com.rsa.ims.securityblock";
	
	//
	// Size required for packing an Int into a byte array
	// 
	protected static final int INT_TO_BYTE_LEN = 4;

	//
	// Version of the block data
	// 
	private int version;
	//
	// Original Input Block as base 64 string
	// 
	private String inputBlock;
	//
	// Indicator for whether block has been modified, when set, reset base64
	//
	private boolean modified;
	//
	// Has input-block been decoded
	//
	private boolean blockRead;
	//
	// Base 64 Output
	// 
	private String encoded;
	
	/**
	 * 
	 * Fetches (or creates) the managed key for security blocks from the KeyManager bean.
	 * Meant to be run as the system subject.
	 */
	protected static PrivilegedExceptionAction<ManagedKey> getManagedKey = new PrivilegedExceptionAction<ManagedKey>() {

		// Cached on the shared action after the first lookup, so later runs reuse the same bean
		// without looking it up again.
		private KeyManager keyManager =null;

		@Override
		public ManagedKey run() throws Exception {
			if (keyManager==null)keyManager =  (KeyManager)ComponentUtils.getBean("KeyManager");
			return KeyManagerUtils.getKey(AbstractSecurityBlock.IMS_SECURITY_BLOCK_KEY,
					null,
					keyManager,
					new ManagedKeyGenerator(DataEnciphermentKey.class));
		}
	};


	
	/**
	 * 
	 * Per-thread data encipherment key built from the managed key returned by getManagedKey.
	 * 
	 */
	private static MapThreadLocal<DataEnciphermentKey> dbKey = new MapThreadLocal<DataEnciphermentKey>() {

		private ManagedKey configKey = null;
		private CryptoFactory cryptoFactory = null;

		@Override
		protected DataEnciphermentKey initialValue() {
			try {
				if (configKey == null) {
					// Fetched once as the system subject and then kept for every thread; each
					// thread only builds its own key object from these bytes.
					configKey = SecurityContext.doAsSystem(getManagedKey);
				}
				if (cryptoFactory == null) {
					cryptoFactory = (CryptoFactory) ComponentUtils.getBean("CryptoFactory");
				}
				// Each thread gets its own key instance; configKey and cryptoFactory are shared by
				// all threads.
				return cryptoFactory.constructDataEnciphermentKey(configKey.getKey());
			} catch (Exception e) {
				// Any lookup or construction failure surfaces as an unchecked error from
				// dbKey.get(), so reads and writes of any block fail the same way.
				throw new RuntimeException("Unable to fetch IMS Security Block key", e);
			}
		}
	};


	/**
	 * 
	 * Constructor for class, can only be called by IMS subclass with an inputblock.  The class will unpack data only when a get call is made against its data based on the value
	 * set for version.
	 * 
	 * @param inputBlock
	 */
	protected AbstractSecurityBlock(String inputBlock) {
		this.inputBlock=inputBlock;
		this.blockRead=false;
		// The input string is already the encoded form, so convertToBase64 returns it unchanged
		// until a setter marks the block modified.
		this.encoded=inputBlock;
		this.modified=false;
	}
	
	/**
	 * 
	 * Creates a new, empty block with the given version.
	 * 
	 * @param version
	 */
	protected AbstractSecurityBlock(int version) {
		// No inputBlock, so readBlock does nothing and the version given here is the one written
		// on encode.
		this.version=version;
		this.inputBlock=null;
		this.encoded=null;
		this.blockRead=false;
		this.modified=false;
	}
	
	/**
	 * 
	 * Copies the state of another AbstractSecurityBlock into this one.
	 * 
	 * @param copyFrom
	 */
	protected AbstractSecurityBlock(AbstractSecurityBlock copyFrom) {
		this.version=copyFrom.version;
		this.inputBlock=copyFrom.inputBlock;
		this.encoded=copyFrom.encoded;
		this.blockRead=copyFrom.blockRead;
		this.modified=copyFrom.modified;
	}
	
			
       /**
        * Returns the version of the security block
        *
        * @return Version of the security block.
        */
	public int getVersion() {
		readBlock();	
		return version;
	}
	
	/**
	 * Generic routine to decode the input block containing the unique Base 64
	 * data.
	 * 
	 * Decodes, decrypts and unpacks the input block once, or throws an exception
	 */
	final protected void readBlock() throws RuntimeException {
		
		// Decoding happens at most once; a block built from a version, or already read, is left as
		// is. If a step throws, blockRead stays false and the next getter retries.
		if (!this.blockRead && this.inputBlock != null) {
			byte[] rawData;
			ByteBuffer buf;
			try {				 		
				rawData = Base64.decode(this.inputBlock);
				buf = ByteBuffer.wrap(rawData);
			} catch (IOException ex) {
				throw new RuntimeException("Unable to decode security block", ex);
			}

			// The first 4 bytes are the plain version; a decoded string shorter than that throws
			// BufferUnderflowException, which is not wrapped.
			this.version = buf.getInt();
		
			
			try {
				// Everything after the version is ciphertext, e.g. 36 decoded bytes give 32 bytes
				// to decrypt.
				int decryptedDataSize = buf.remaining();		
				byte[] encryptedData = new byte[decryptedDataSize];
				buf.get(encryptedData, 0, decryptedDataSize);
				rawData = dbKey.get().decrypt(encryptedData);
			} catch (CryptoException ex) {
				throw new RuntimeException("Unable to decrypt security block", ex);
			}
			
			try {
				buf = ByteBuffer.wrap(rawData);
				unpackData(this.version, buf);
			} catch (IOException e) {
				throw new RuntimeException("Unable to unpack security block",e);
			}
			
			// Set only after unpacking succeeds, so a partial unpack is retried on the next read.
			this.blockRead=true;
		}
	}
	
        /**
        * Sets the version of the security block
        *
        * @param version Version of the security block.
        */
	public void setVersion(int version) {
		// Read first so a later lazy read cannot overwrite the version set here.
		readBlock();
		// Only a real change clears the cached encoding; setting the same version keeps it.
		setModified(this.version != version);
		this.version = version;
	}

	/**
	 * Method designated to pack the block data into a ByteBuffer for
	 * conversion into a byte array and encryption.
	 * 
	 * @param blockOutput
	 *            reference to a preset ByteBuffer
	 * @return completed ByteBuffer
	 */
	abstract protected ByteBuffer packData(ByteBuffer blockOutput);
	
	/**
	 * Method designated to unpack the KeyBlock data elements
	 * 
	 * @param version
	 * @param blockInput
	 * @throws IOException 
	 */
	abstract protected ByteBuffer unpackData(int version,ByteBuffer blockInput) throws IOException;

	/**
	 * 
	 * Pack the bytes, encrypt them, prefix the version, set base64, return
	 * @throws Exception 
	 * 
	 */
	final protected String convertToBase64() throws Exception {
		// A cached string is returned as is, whether it came from the constructor or an earlier
		// encode; only setModified(true) forces a new one.
		if ( encoded != null ) {
			return encoded;
		}
		// The buffer has exactly dataLength() bytes and its whole backing array is encrypted, so a
		// dataLength larger than what packData writes encrypts trailing zeros.
		ByteBuffer packedBuffer = packData(ByteBuffer.allocate(dataLength()));
		byte[] packedEncrypted = dbKey.get().encrypt(packedBuffer.array());
		// Output layout: 4-byte version, then ciphertext; e.g. 32 bytes of ciphertext give a
		// 36-byte array before Base 64.
		ByteBuffer packedDataBuff = ByteBuffer.allocate(INT_TO_BYTE_LEN+packedEncrypted.length);
		packedDataBuff.putInt(version);
		packedDataBuff.put(packedEncrypted);
		encoded = Base64.encode(packedDataBuff.array());
		modified=false;
		// The new encoding becomes the input block, so a later readBlock on a fresh copy decodes
		// this data.
		this.inputBlock=encoded;
		return encoded;
	}

	 /**
     * Returns the base 64 encoded block.
     *
     * @return Base 64 output.
     */
	public String toString() {
		try {
			return convertToBase64();
		} catch (Exception e) {
			// Encoding errors are turned into text here, so toString never throws.
			return "<FAILED>: " + e;
		}
	}

	/**
	 * Sets Modification flag - expecting subclass to call this method when its data
	 * changes so that the base 64 encoded String is reset.
	 * 
	 * @param modified
	 * 			if true, set encoded to null so that it is produced again.
	 * 			false has no effect.
	 * 
	 */
	final protected void setModified(boolean modified) {
		// false is ignored on purpose, so a setter can pass its change test straight in without
		// clearing an earlier modification.
		if (modified) {
			this.encoded=null;
			this.modified=true;
		}
	}
	
	/**
	 * Calculate the data structure to return - what amount of space 
	 * should be allocated for the byte Buffer array.
	 * 
	 * @return byte array buffer size
	 * 
	 */
	protected abstract int dataLength();
}
