/*
 * Wraps the crypto factory's SHA-1 message digest. setCryptoFactory must run first, because update
 * and digest call the digest field, which stays null until then.
 */
package com.rsa.ims.security.keymanager.sys;

import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.MessageDigest;

public class SHA1Digest implements DigestProxy {

	private MessageDigest digest = null;
	
	public SHA1Digest() {
	}

	public void setCryptoFactory(CryptoFactory cryptoFactory) throws Exception {
		this.digest = cryptoFactory.getMessageDigest("com.rsa.ims.security.crypto.SHA1");
	}

	public void update(byte[] data) throws Exception {
		this.digest.update(data);
	}

	public byte[] digest(byte[] data) throws Exception {
		return this.digest.digest(data);
	}
	
}
