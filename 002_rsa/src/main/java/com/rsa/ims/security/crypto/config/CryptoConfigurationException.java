/*
 * Checked exception that CryptoConfiguration.init throws for any parse, instantiation or loading
 * failure, with the cause attached.
 */
package com.rsa.ims.security.crypto.config;

import com.rsa.ims.security.crypto.CryptoException;

public class CryptoConfigurationException extends CryptoException {

	private static final long serialVersionUID = -4684933824086676267L;

	public CryptoConfigurationException() {
	}

	public CryptoConfigurationException(String arg0) {
		super(arg0);
	}

	public CryptoConfigurationException(String arg0, Exception arg1) {
		super(arg0, arg1);
	}

}
