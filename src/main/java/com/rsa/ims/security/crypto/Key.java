package com.rsa.ims.security.crypto;

import com.rsa.ims.security.crypto.spi.AbstractCryptoObject;

import java.io.Serializable;

/**
 * Base interface for all Keys.
 *
 */
public interface Key extends Serializable, AbstractCryptoObject {

	/**
	 * Returns in byte[] the Key representation.
	 * Since encoding format is specific to algorithm and key type, there is
	 * no guaranty of an interoperable format.
	 * @return the key representation.
	 */
	public byte[] getEncodedKey();
	
	/**
	 * Returns the JCE Key that is currently in used by the CryptoKey.
	 * @return the JCE Key
	 */
	public java.security.Key getJceKey();
	
}
