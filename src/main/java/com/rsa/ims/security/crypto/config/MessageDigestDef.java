/*
 * Non-abstract digest definition with no children. compile lets ProvidedCryptoDef read the
 * optional provider name, then reads the algorithm name that getAlgorithm returns; a failure in
 * either read ends compile.
 */
package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

public class MessageDigestDef extends ProvidedCryptoDef {
	private static final String ALGORITHM = "algorithm";
	
	private String algorithm;
	
	public String getAlgorithm() {
		return algorithm;
	}

   @Override	
	public boolean isAbstract() {
		return false;
	}

	public void compile() throws DefUncompilableException {
		super.compile();
		algorithm = compileString(ALGORITHM);
	}

	public void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException(
				"addDef not supported for MessageDigestDef");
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
