package com.rsa.ims.security.crypto.config;

import com.rsa.ims.security.crypto.CryptoFactory;

import org.springframework.beans.factory.InitializingBean;

/**
 * Configure CryptoFactory to use another cryptographic configuration file maintaining a link
 * between the default and the new definitions. Defined configuration does not replace
 * basic one, it acts as an extended set of definitions and uses default configuration as its
 * parent (see {@link ChainingCryptoConfigDef}).
 *
 */
public class CryptoFactoryConfigurationExtender implements InitializingBean {

    private CryptoFactory cryptoFactory;
    private String cryptoConfigFileName;

    public void afterPropertiesSet() throws CryptoConfigurationException {
        if(cryptoConfigFileName == null) {
            // The file name must be configured before the factory bean is initialized.
            throw new IllegalStateException("No crypto config file name defined");
        }
        // The new file is parsed as an extension that falls back to the default definitions.
        cryptoFactory.chainCryptoConfiguration(new ChainingCryptoConfiguration(cryptoConfigFileName));
    }

    public void setCryptoFactory(final CryptoFactory cryptoFactory) {
        this.cryptoFactory = cryptoFactory;
    }

    public void setCryptoConfigFileName(final String cryptoConfigFileName) {
        this.cryptoConfigFileName = cryptoConfigFileName;
    }
}
