package com.rsa.ims.security.crypto.impl;

import com.rsa.ims.security.crypto.CryptoFactory;

import java.security.SecureRandom;

import org.springframework.beans.factory.FactoryBean;

/**
 * A Spring factory bean that returns instances of {@link SecureRandom}.  It
 * is not a singleton; each request fetches a SecureRandom from the
 * CryptoFactory.
 *
 */
public class SecureRandomFactory implements FactoryBean<SecureRandom> {

	private CryptoFactory cryptoFactory = null;
	
	/**
	 * @param cryptoFactory the CryptoFactory reference to fetch the initialized
	 * implementation underlying SecureRandom from.
	 */
	public void setCryptoFactory(CryptoFactory cryptoFactory) {
		this.cryptoFactory = cryptoFactory;
	}
	
	/**
	 * Implementation of the FactoryBean interface.
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	@Override
    public SecureRandom getObject() throws Exception {		
		// A fresh call on every request because isSingleton is false; fails with
		// NullPointerException if setCryptoFactory was never injected.
		return cryptoFactory.getSecureRandom();
	}

	/**
	 * Implementation of the FactoryBean interface.
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	@Override
    public Class<SecureRandom> getObjectType() {
		return SecureRandom.class;
	}

	/**
	 * Implementation of the FactoryBean interface.
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	@Override
    public boolean isSingleton() {
		// Non-singleton so each injection point asks the CryptoFactory again instead of Spring
		// caching one instance.
		return false;
	}
}
