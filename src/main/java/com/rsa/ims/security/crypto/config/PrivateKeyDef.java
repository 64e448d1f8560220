/*
 * Key definition held by a KeyPairDef and reported as abstract; getKeyPairDef casts the parent, so
 * it assumes that nesting.
 */
package com.rsa.ims.security.crypto.config;

public class PrivateKeyDef extends ProvidedCryptoDef {
	
	void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException("addDef not supported for PrivateKeyDef");
	}

	public boolean isAbstract() {
		return true;
	}

	public void link() throws DefUncompilableException {
		super.link();
		// Two levels up is the configuration that holds the pair; a name clash there becomes
		// DefUncompilableException.
		CryptoConfigDef cryptoConfigDef = (CryptoConfigDef)getParentDef().getParentDef();
		try
		{
			cryptoConfigDef.linkDef(this);
		}
		catch (DefAlreadyExistsException e)
		{
			throw new DefUncompilableException("failed to link "+getDefName(), e);
		}
	}
	
	public KeyPairDef getKeyPairDef() {
		return (KeyPairDef) getParentDef();
	}

}
