/*
 * Non-abstract definition that reads a seed length and an algorithm name after
 * ProvidedCryptoDef.compile has read the optional provider, and stores them through
 * package-private setters.
 */
package com.rsa.ims.security.crypto.config;

public class SecureRandomDef extends ProvidedCryptoDef {
	private static final String SEED_LENGTH = "seedlength";
	private static final String ALGORITHM = "algorithm";

	/**
	 * The defaults of 0 and null hold until compile succeeds; a failed seed-length read also skips
	 * the algorithm read.
	 */
	private int seedLength = 0;
	private String algorithm = null;


	void addDef(CryptoDef def) throws DefAlreadyExistsException {
		throw new UnsupportedOperationException(
				"addDef not supported for SecureRandomDef");
	}

	public void compile() throws DefUncompilableException {
		super.compile();
		setSeedLength(compileInteger(SEED_LENGTH));
		setAlgorithm(compileString(ALGORITHM));
	}

	public boolean isAbstract() {
		return false;
	}

	void setSeedLength(int seedLength) {
		this.seedLength = seedLength;
	}
	public int getSeedLength() {
		return seedLength;
	}
	void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	public String getAlgorithm() {
		return algorithm;
	}
}
