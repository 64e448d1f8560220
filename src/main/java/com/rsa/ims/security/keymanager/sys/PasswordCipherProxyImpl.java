/*
 * Encrypts and decrypts bytes with a password-based key built by the injected crypto factory.
 * setCryptoFactory must run before either setPassword overload, and a setPassword before encrypt
 * or decrypt; each setPassword call replaces the key.
 */
package com.rsa.ims.security.keymanager.sys;

import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.PBEKey;

public class PasswordCipherProxyImpl implements PasswordCipherProxy 
{
	private CryptoFactory cryptoFactory = null;
	private PBEKey key = null;
	
	public void setCryptoFactory(CryptoFactory factory) {

		this.cryptoFactory = factory;
	}

	public void setPassword(char[] password) throws Exception 
	{
		this.key = this.cryptoFactory.generatePbeKey(password);
	}

	public void setPassword(byte[] password) throws Exception 
	{
		char[] buffer = new char[password.length];
		
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (char)password[i];
		}
		
		setPassword(buffer);
	}
	
	public byte[] encrypt(byte[] plain) throws Exception {
		
		// This null check is the only guard that setPassword ran first.
		if (this.key == null) throw new IllegalStateException("Cannot call encrypt before calling setPassword");
		return this.key.encrypt(plain);
	}

	public byte[] decrypt(byte[] cipher) throws Exception {
		
		if (this.key == null) throw new IllegalStateException("Cannot call decrypt before calling setPassword");
		return this.key.decrypt(cipher);
	}
}
