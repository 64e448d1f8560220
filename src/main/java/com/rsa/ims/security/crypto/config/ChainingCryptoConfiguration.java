/*
 * Loads a configuration file the same way as its parent. Before linking and loading, it hands a
 * separately supplied CryptoConfigDef to the root definition when that root is a
 * ChainingCryptoConfigDef, so names missing from the file resolve there.
 */
package com.rsa.ims.security.crypto.config;

/**
 * A crypto configuration that allows linking two configuration definitions.
 *
 */
public class ChainingCryptoConfiguration extends CryptoConfiguration {

    private CryptoConfigDef chainedConfigDef;

    public ChainingCryptoConfiguration(final String fileName) throws CryptoConfigurationException {
        super(fileName);
    }

    @Override
    protected void processLoadedDefinitions() throws DefException {
        if (getCryptoDef() instanceof ChainingCryptoConfigDef) {
            final ChainingCryptoConfigDef chainingConfigDef = (ChainingCryptoConfigDef) getCryptoDef();
            chainingConfigDef.setChainedConfigDef(chainedConfigDef);
        }

        super.processLoadedDefinitions();
    }

    /**
     * Call this before init, because processLoadedDefinitions reads the field while init runs.
     */
    public void setChainedConfigDef(final CryptoConfigDef chainedConfigDef) {
        this.chainedConfigDef = chainedConfigDef;
    }
}
