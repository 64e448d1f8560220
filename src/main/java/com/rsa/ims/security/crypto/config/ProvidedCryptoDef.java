package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

/**
 * Base for definitions whose implementation class comes from a CryptoProviderDef named by
 * "provider".
 */
public abstract class ProvidedCryptoDef extends CryptoDef {
	private static final String PROVIDER = "provider";
	
	private Object cryptoImplementation = null;

	private String providerName;
	private CryptoProviderDef providerDef;
	
	public CryptoProviderDef getCryptoProviderDef() {
	 return providerDef;
	}

	/**
	 * Null until link() finds a class for this definition's interface. The stored object is cast
	 * to Class, so any other type from the provider makes this call throw ClassCastException.
	 */
	public Class<?> getCryptoImplementation() {
		return (Class<?>) cryptoImplementation;
	}

	/**
	 * A missing provider is not an error here; link falls back to the parent's provider.
	 */
	public void compile() throws DefUncompilableException {
		super.compile();
		try {
			providerName = compileString(PROVIDER);
		} catch	(DefUncompilableException e) {
			// provider is optional here; link() falls back to the parent's provider
		}
	}

	public abstract boolean isAbstract();
	
	/**
	 * Without its own provider a nested definition inherits the parent's. A nested definition's
	 * config sits one level higher than a top-level one's. A null result fails linking.
	 */
	public void link() throws DefUncompilableException {
		super.link();
		CryptoDef cfg = getParentDef();
		if (cfg instanceof ProvidedCryptoDef) {
			if (providerName == null) {
				providerName = (((ProvidedCryptoDef)cfg).providerName);
			}
			cfg = cfg.getParentDef();
		}
		// cfg must be a CryptoConfigDef here, or this cast throws ClassCastException.
		providerDef = (CryptoProviderDef)((CryptoConfigDef) cfg).getCryptoDef(providerName);
		if (providerDef == null) {
			throw new DefUncompilableException("failed to resolve provider definition");
		}
		// Null when the provider declares no class for this interface, and nothing is then queued
		// for injection.
		cryptoImplementation = providerDef.getImplementation(getInterface());
		if (cryptoImplementation != null) {
			try {
				// The field is found by name, so renaming cryptoImplementation makes every link()
				// with an implementation fail with IllegalStateException.
				loadableMap.put(ProvidedCryptoDef.class.getDeclaredField("cryptoImplementation"), cryptoImplementation);
			} catch (NoSuchFieldException e) {	
				throw new IllegalStateException("cryptoInterface is not a member field of ProvidedCryptoDef.class");
			}
		}
	}

	protected void setField(Field fld, Object obj) throws Exception	{
		try	{
			super.setField(fld, obj);
		}
		catch (IllegalAccessException e) {
			// If the inherited setter cannot reach the field, it is set directly. Reflection
			// checks access against this class, so its own private fields can be set this way.
			fld.set(this, obj);
		}
	}
}
