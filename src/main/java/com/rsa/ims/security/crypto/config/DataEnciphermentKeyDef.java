/*
 * Describes a non-abstract key definition that accepts no nested definitions. compile first lets
 * ProvidedCryptoDef read the optional provider name, then reads the algorithm, key size, salting,
 * IV-prefix and IV-length settings into fields that the getters return unchanged.
 */
package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

public class DataEnciphermentKeyDef extends ProvidedCryptoDef {
	private static final String ALGORITHM = "algorithm";
	private static final String KEY_SIZE = "keysize";
	private static final String SALTED = "salted";
	private static final String IV_PREFIXED = "ivPrefixed";
	private static final String IV_LENGTH = "ivLength";
	
	private String algorithm;
	private int keySize;
	private boolean salted;
	private boolean ivPrefixed;
	private int ivLength;
	
	public String getAlgorithm() {
		return algorithm;
	}
	public int getKeySize() {
		return keySize;
	}
	public boolean isSalted() {
		return salted;
	}
	public boolean isIvPrefixed() {
		return ivPrefixed;
	}
	public int getIvLength() {
		return ivLength;
	}

    @Override
	public boolean isAbstract() {
		return false;
	}

	public void compile() throws DefUncompilableException {
		super.compile();
		// These reads are not guarded the way the provider read is, so a DefUncompilableException
		// from any of them stops compile and leaves the later fields at their defaults.
		algorithm = compileString(ALGORITHM);
		keySize = compileInteger(KEY_SIZE);
		salted = compileBoolean(SALTED);
		ivPrefixed = compileBoolean(IV_PREFIXED);
		ivLength = compileInteger(IV_LENGTH);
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
			fld.set(this, obj);
		}
	}
}
