/*
 * Non-abstract key definition that accepts no nested definitions; once ProvidedCryptoDef.compile
 * has read the provider name, it reads an algorithm name and an integer key size for its getters.
 */
package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

public class HMACKeyDef extends ProvidedCryptoDef {
	private static final String ALGORITHM = "algorithm";
	private static final String KEY_SIZE = "keysize";
	
	private String algorithm;
	private int keySize;
	
	public String getAlgorithm() {
		return algorithm;
	}
	public int getKeySize() {
		return keySize;
	}

   @Override	
	public boolean isAbstract() {
		return false;
	}

	public void compile() throws DefUncompilableException {
		super.compile();
		algorithm = compileString(ALGORITHM);
		keySize = compileInteger(KEY_SIZE);
	}

	public void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException(
				"addDef not supported for KeyDef");
	}

	protected void setField(Field fld, Object obj) throws Exception	{
		try	{
			super.setField(fld, obj);
		}
		catch (IllegalAccessException e) {
			// Retries from this class, whose code may reflectively set its own private fields when
			// the superclass call is refused.
			fld.set(this, obj);
		}
	}
}
