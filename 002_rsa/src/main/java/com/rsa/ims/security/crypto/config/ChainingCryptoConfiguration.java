/*
 * Loads a configuration like its parent but, when the root is a chaining definition, hands it the
 * chained fallback before linking and loading run.
 */
package com.rsa.ims.security.crypto.config;

public class ChainingCryptoConfiguration extends CryptoConfiguration {
	private CryptoConfigDef chainedConfigDef;
	public ChainingCryptoConfiguration(final String filePath) throws CryptoConfigurationException {
		super(filePath);
	}
	@Override
	protected void processLoadedDefinitions() throws DefException {
		// The chained definition must be set before init, which triggers this step.
		if(getCryptoDef() instanceof ChainingCryptoConfigDef){
			((ChainingCryptoConfigDef) getCryptoDef()).setChainedConfigDef(chainedConfigDef);
		}
		super.processLoadedDefinitions();
	}
	public void setChainedConfigDef(CryptoConfigDef chainedConfigDef) {
		this.chainedConfigDef = chainedConfigDef;
	}
}
