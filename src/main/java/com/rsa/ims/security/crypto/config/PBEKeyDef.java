/*
 * Non-abstract key definition with no children that reads an algorithm name and an iteration
 * count, after ProvidedCryptoDef.compile has read the optional provider.
 */
package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

public class PBEKeyDef extends ProvidedCryptoDef {
	private static final String ALGORITHM = "algorithm";
	private static final String NUM_ITERATIONS = "iterations";
	
	private String algorithm;
	private int numIterations;
	
	public String getAlgorithm() {
		return algorithm;
	}
	public int getNumIterations() {
		return numIterations;
	}

    @Override
	public boolean isAbstract() {
		return false;
	}

	public void compile() throws DefUncompilableException {
		super.compile();
		algorithm = compileString(ALGORITHM);
		// Read after the algorithm, so a failure here leaves algorithm set and numIterations at
		// zero.
		numIterations = compileInteger(NUM_ITERATIONS);
	}

	public void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException(
				"addDef not supported for PBEKeyDef");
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
