/*
 * Key definition that KeyPairDef stores as its public key. It is reported as abstract and takes no
 * children, and getKeyPairDef assumes a KeyPairDef parent.
 */
package com.rsa.ims.security.crypto.config;

public class PublicKeyDef extends ProvidedCryptoDef {
	
	void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException("addDef not supported for PublicKeyDef");
	}

	public boolean isAbstract() {
		return true;
	}

	public void link() throws DefUncompilableException {
		super.link();
		// Runs after provider resolution and registers this definition with the pair's parent
		// configuration; a duplicate name fails compilation.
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
