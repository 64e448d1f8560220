package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

/**
 * HMAC key settings; both algorithm and keysize are required.
 */
public class HMACKeyDef extends ProvidedCryptoDef {
	// a symbolic const for attribute names in the configuration file
	private static final String ALGORITHM = "algorithm";
	private static final String KEY_SIZE = "keysize";

	// the values retrieved from the configuration (filled in by compile)
	private String algorithm;
	private int keySize;
	
	
	public HMACKeyDef(){
		super();
	}
	
	
	/*************************************************
	 * 				Getter Methods here				 *
	 *************************************************/
	
	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}


	/**
	 * @return the keySize
	 */
	public int getKeySize() {
		return keySize;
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
		algorithm = compileString(ALGORITHM);
		// keysize must parse as an int or compile fails.
		keySize = compileInteger(KEY_SIZE);
	}
	
	
	/* (non-Javadoc)
	 * @see com.rsa.ims.security.crypto.config.CryptoDef#addDef(com.rsa.ims.security.crypto.config.CryptoDef)
	 */
	public void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException("addDef not supported for KeyDef");		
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
