/*
 * Groups a public and a private key definition under shared settings. compile reads the cipher,
 * signature, salting, public exponent and key size, and addDef attaches the child keys. During
 * ProvidedCryptoDef.link, nested keys that name no provider take this pair's provider, and they
 * resolve the configuration through this pair's parent.
 */
package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

public class KeyPairDef extends ProvidedCryptoDef {
	private static final String CIPHER = "cipher";
	private static final String SIGNATURE = "signature";
	private static final String SALTED = "salted";
	private static final String PUBLIC_EXPONENT = "publicexponent";
	private static final String KEY_SIZE = "keysize";
	
	private PublicKeyDef publicKeyDef = null;
	private PrivateKeyDef privateKeyDef = null;
	
	private String cipher;
	private String signature;
	private boolean salted;
	private int publicExponent;
	private int keySize;
	
	public String getCipher() {
		return cipher;
	}
	public String getSignature() {
		return signature;
	}
	public boolean isSalted() {
		return salted;
	}
	public int getPublicExponent() {
		return publicExponent;
	}
	public int getKeySize() {
		return keySize;
	}
	
	public PrivateKeyDef getPrivateKeyDef() {
		return privateKeyDef;		
	}
	
	public PublicKeyDef getPublicKeyDef() {
		return publicKeyDef;
	}
	
   @Override	
	public boolean isAbstract() {
		return false;
	}

	public void compile() throws DefUncompilableException {
		super.compile();
		cipher = compileString(CIPHER);
		signature = compileString(SIGNATURE);
		salted = compileBoolean(SALTED);
		publicExponent = compileInteger(PUBLIC_EXPONENT);
		keySize = compileInteger(KEY_SIZE);
	}

	public void addDef(CryptoDef def) throws DefAlreadyExistsException {
		// The parent is set before the duplicate check, so even a rejected definition ends up
		// pointing at this pair.
		def.setParentDef(this);
		if (defMap.get(def.getDefName()) != null) {
			throw new DefAlreadyExistsException("duplicate definition named " + def.getDefName() + " for interface"
					+ def.getInterface());
		} else {
			defMap.put(def.getDefName(), def);
			// A child of any other type is already in defMap when the IllegalStateException is
			// thrown. A second key of the same kind under a new name replaces the stored
			// reference, while both entries stay in defMap.
			if (def instanceof PublicKeyDef) {
				publicKeyDef = (PublicKeyDef) def;
			} else if (def instanceof PrivateKeyDef) {
				privateKeyDef = (PrivateKeyDef) def;
			} else {
				throw new IllegalStateException("definition named " + def.getDefName() + "can not be added to KeyPairDef");
			}
		}
	}

	protected void setField(Field fld, Object obj) throws Exception	{
		try	{
			super.setField(fld, obj);
		}
		catch (IllegalAccessException e) {
			fld.set(this, obj);
		}
	}
}
