/*
 * Base for the JCE-backed keys: loading the class installs the JCE through SeedGenerator, and each
 * key keeps the provider name its operations use.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.impl.AbstractKeyImpl;
import com.rsa.ims.security.crypto.impl.SeedGenerator;

abstract class AbstractJceKey extends AbstractKeyImpl {

	private static final long serialVersionUID = 20090511L;

	static {
		SeedGenerator.installJCE();
	}

	protected String provider;

	protected AbstractJceKey(String provider) throws CryptoException {
		this.provider = provider;
	}

}
