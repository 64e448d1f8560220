package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

/**
 * Holds at most one public and one private key definition as children.
 */
public class KeyPairDef extends ProvidedCryptoDef {
	// a symbolic const for attribute names in the configuration file
	private static final String CIPHER = "cipher";
	private static final String SIGNATURE = "signature";
	private static final String SALTED = "salted";
	private static final String PUBLIC_EXPONENT = "publicexponent";
	private static final String KEY_SIZE = "keysize";
	
	// the public/private key defs
	private PublicKeyDef publicKeyDef = null;
	private PrivateKeyDef privateKeyDef = null;
	
	// values that are loaded from the configuration 
	private String cipher;
	private String signature;
	private boolean salted;
	private int publicExponent;
	private int keySize;
	
	
	/**
	 * default constructor
	 */
	public KeyPairDef(){
		super();
	}
	
	
	/*************************************************
	 * 				Getter Methods here				 *
	 *************************************************/
	
	/**
	 * @return the cipher
	 */
	public String getCipher() {
		return cipher;
	}



	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}



	/**
	 * @return the salted
	 */
	public boolean isSalted() {
		return salted;
	}



	/**
	 * @return the publicExponent
	 */
	public int getPublicExponent() {
		return publicExponent;
	}



	/**
	 * @return the keySize
	 */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * @return the privateKeyDef
	 */
	public PrivateKeyDef getPrivateKeyDef() {
		return privateKeyDef;
	}


	/**
	 * @return the publicKeyDef
	 */
	public PublicKeyDef getPublicKeyDef() {
		return publicKeyDef;
	}


	// TODO: this method needs to be investigated, more than likely this is correct since KeyDefs are not abstract, but the use of the method is not very clear
	public boolean isAbstract() {
		return false;
	}
	
	
	//************************************************************************************************************************
	// Overridden methods
	//************************************************************************************************************************
	
	/* (non-Javadoc)
	 * @see com.rsa.ims.security.crypto.config.CryptoDef#compile()
	 */
	public void compile() throws DefUncompilableException {
		super.compile();
		cipher = compileString(CIPHER);
		signature = compileString(SIGNATURE);
		salted = compileBoolean(SALTED);
		// publicexponent must fit an int, or compile fails.
		publicExponent = compileInteger(PUBLIC_EXPONENT);
		keySize = compileInteger(KEY_SIZE);
	}
	
	
	/* (non-Javadoc)
	 * @see com.rsa.ims.security.crypto.config.CryptoDef#addDef(com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public void addDef(CryptoDef def) throws DefAlreadyExistsException {
		def.setParentDef(this);
		if (defMap.get(def.getDefName()) != null)
			throw new DefAlreadyExistsException("duplicate definition named " + def.getDefName() + " for interface" + def.getInterface());
		// The child is stored before its type is checked, so a rejected child stays in defMap.
		defMap.put(def.getDefName(), def);
		// A second public or private key definition with a new name replaces the earlier
		// reference.
		if (def instanceof PublicKeyDef){
			publicKeyDef = (PublicKeyDef) def;
		} else if (def instanceof PrivateKeyDef) {
			privateKeyDef = (PrivateKeyDef) def;
		} else {
			throw new IllegalStateException("definition named " + def.getDefName() + "can not be added to KeyPairDef");
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.rsa.ims.security.crypto.config.CryptoDef#setField(java.lang.reflect.Field, java.lang.Object)
	 */
	protected void setField(Field f, Object obj) throws Exception {
		try {
			// protected first, see if it works...
			super.setField(f, obj);
		} catch (IllegalAccessException iae) {
			// now private, see if it works...
			f.set(this, obj);
		}
	}
	
}
