/*
 * Resolves definition names locally, falling back to a chained configuration definition when the
 * local lookup misses.
 */
package com.rsa.ims.security.crypto.config;

public class ChainingCryptoConfigDef extends CryptoConfigDef {
	private CryptoConfigDef chainedConfigDef;
	public ChainingCryptoConfigDef(){
		super();
	}
	@Override
	public CryptoDef getCryptoDef(final String defName) {
		final CryptoDef foundDef = super.getCryptoDef(defName);
		if(foundDef == null){
			// Needs setChainedConfigDef called first, or a miss here throws NullPointerException.
			return chainedConfigDef.getCryptoDef(defName);
		}
		return foundDef;
	}
	public void setChainedConfigDef(CryptoConfigDef chainedConfigDef) {
		this.chainedConfigDef = chainedConfigDef;
	}
}
