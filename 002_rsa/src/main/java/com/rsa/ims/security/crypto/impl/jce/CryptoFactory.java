/*
 * Implements the crypto factory on the JCE by registering the JsafeJCE provider when a factory is
 * built and removing it again in destroy. The provider name is static and shared, so the
 * constructor must have succeeded before getSecureRandom is used, and destroy on any instance
 * affects all of them. The concrete key methods call the impl constructors directly. constructKey
 * and generateKey instead find a constructor by reflection on the class the def resolved.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.impl.SeedGenerator;
import com.rsa.ims.security.crypto.spi.CryptoFactorySpi;

import java.lang.reflect.Constructor;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

public class CryptoFactory implements CryptoFactorySpi
{
	private static final String JSAFE_JCE_PROVIDER = "com.rsa.jsafe.provider.JsafeJCE";

	private static TraceLog debug = TraceLog.getTraceLogger(CryptoFactory.class);

	/**
	 * Set by initJCE to the registered provider's name and cleared by finalizeJCE; null means no
	 * provider is registered.
	 */
	private static String jceProviderName = null;

	private com.rsa.ims.security.crypto.config.CryptoProviderDef myCryptoProviderDef = null;

	public CryptoFactory() throws CryptoException
	{
		// Registers the provider only if it is not registered yet; a failure propagates, so no
		// factory exists without a provider name.
		initJCE();
	}

	/**
	 * JCE provider name
	 * 
	 * @return the provider name, or null if the provider is not registered
	 * @see java.security.Provider#getName
	 */
	public String getJceProviderName()
	{
		return jceProviderName;
	}

	 public MessageDigest getMessageDigest(final com.rsa.ims.security.crypto.config.MessageDigestDef def) throws CryptoException
	  {
	    return new MessageDigestImpl(this, def);
	  }

	public void setProviderDef(final com.rsa.ims.security.crypto.config.CryptoProviderDef def)
	{
		myCryptoProviderDef = def;
	}

	/**
	 * get a SecureRandom instance seeded from one of the
	 * seed algorithms avaialable to this provider instance 
	 * 
	 * @return non-null SecureRandom instance
	 * @throws CryptoException if error
	 */
	 public SecureRandom getSecureRandom(final com.rsa.ims.security.crypto.config.SecureRandomDef def) throws CryptoException
	  {
	    try {

	      // Uses the shared provider name; after destroy it is null, so getInstance fails and the
	      // outer catch rethrows it as CryptoException.
	      final SecureRandom result = SecureRandom.getInstance(def.getAlgorithm(), jceProviderName);
	      byte[] seedBytes = null;
	      try {
	        // On any SeedGenerator failure the seed falls back to the decimal digits of the
	        // current millisecond time, so a 13-digit count gives 13 seed bytes.
	        seedBytes = SeedGenerator.generateSeed(def.getSeedLength());
	      } catch (Exception ex) {
	        // execute backup seed generator
	        seedBytes = Long.toString(System.currentTimeMillis()).getBytes();
	        // Only the fallback path draws a value before setSeed, which makes the generator seed
	        // itself before the time-based bytes are applied.
	        result.nextInt();
	      }
	      // On the normal path setSeed is the first call on the new instance.
	      result.setSeed(seedBytes);
	      return result;
	    } catch (Exception e) {
	      final String msg = "exception getting SecureRandom instance";
	      debug.log(Level.WARN, msg, e);
	      throw new CryptoException(msg, e);
	    }
	  }

	public com.rsa.ims.security.crypto.DataEnciphermentKey constructDataEnciphermentKey(final byte[] jceKey,
			final com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef def) throws CryptoException
	{
		return new DataEnciphermentKeyImpl(this, jceKey, def);
	}

	public com.rsa.ims.security.crypto.HMACKey constructHMACKey(final byte[] jcekey, final com.rsa.ims.security.crypto.config.HMACKeyDef def)
			throws CryptoException
	{
		return new HMACKeyImpl(this, jcekey, def);
	}
 
  public com.rsa.ims.security.crypto.Key constructKey(final byte[] encoded, final CryptoDef def) throws CryptoException
  {
    // The class comes from the def; a ProvidedCryptoDef resolves it from its provider during
    // link().
    final Class<?> implementation = def.getCryptoImplementation();

    try {
      // Requires a declared constructor taking exactly (CryptoFactory, byte[], CryptoDef), which
      // may be non-public, such as the protected one in DataEnciphermentKeyImpl; lookup, access
      // and constructor failures are all rethrown as CryptoException.
      final Constructor<?> ctor = implementation.getDeclaredConstructor(
          new Class[]{CryptoFactory.class, byte[].class, CryptoDef.class});
      return (com.rsa.ims.security.crypto.Key) ctor.newInstance(
          new Object[]{this, encoded, def});
    } catch (Exception e) {
      final String msg = "failed to construct Key for " +
      		implementation.getName();
      debug.log(Level.VERBOSE, msg, e);
      throw new CryptoException(msg, e);
    }
  }

	public com.rsa.ims.security.crypto.PBEKey constructPbeKey(final byte[] encoded, final com.rsa.ims.security.crypto.config.PBEKeyDef def)
			throws CryptoException
	{
		return new PBEKeyImpl(this, encoded, def);
	}

	public com.rsa.ims.security.crypto.PrivateKey constructPrivateKey(final byte[] encoded,
			final com.rsa.ims.security.crypto.config.PrivateKeyDef def) throws CryptoException
	{
		return new PrivateKeyImpl(this, encoded, def);
	}

	public com.rsa.ims.security.crypto.PublicKey constructPublicKey(final byte[] encoded,
			final com.rsa.ims.security.crypto.config.PublicKeyDef def) throws CryptoException
	{
		return new PublicKeyImpl(this, encoded, def);
	}

	public void destroy()
	{
		finalizeJCE();
	}

	/**
	 * generate a key definedd by DataEnciphermentKeyDef
	 * 
	 * @return non-null DataEnciphermentKeyImpl instance
	 */
	public com.rsa.ims.security.crypto.DataEnciphermentKey generateDataEnciphermentKey(
			final com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef keyDef) throws CryptoException
	{
		return new DataEnciphermentKeyImpl(this, keyDef);
	}

	/**
	 * generate a key defined by HMACKeyDef
	 * 
	 * @return non-null HMACKeyImpl instance
	 */
	public com.rsa.ims.security.crypto.HMACKey generateHmacKey(final com.rsa.ims.security.crypto.config.HMACKeyDef keyDef)
			throws CryptoException
	{
		return new HMACKeyImpl(this, keyDef);
	}
 
  public com.rsa.ims.security.crypto.Key generateKey(final CryptoDef def) throws CryptoException
  {
    final Class<?> implementation = def.getCryptoImplementation();

    try {
      // Same lookup as constructKey, but for a (CryptoFactory, CryptoDef) constructor that creates
      // fresh key material.
      final Constructor<?> ctor = implementation.getDeclaredConstructor(
          new Class[]{CryptoFactory.class, CryptoDef.class});
      return (com.rsa.ims.security.crypto.Key) ctor.newInstance(new Object[]{this, def});
    } catch (Exception e) {
      final String msg = "failed to construct Key for " +
          implementation.getName();
      debug.log(Level.VERBOSE, msg, e);
      throw new CryptoException(msg, e);
    }
  }

	public com.rsa.ims.security.crypto.KeyPair generateKeyPair(final com.rsa.ims.security.crypto.config.KeyPairDef def)
			throws CryptoException
	{
	  return new KeyPairImpl(this, def);
	}

	public com.rsa.ims.security.crypto.PBEKey generatePbeKey(final char[] password, final com.rsa.ims.security.crypto.config.PBEKeyDef def)
			throws CryptoException
	{
		return new PBEKeyImpl(this, password, def);
	}

	protected static synchronized void finalizeJCE()
	{
		if (jceProviderName == null)
		{
			// no JCE provider is registered
			return;
		}

		// check to remove only what was added
		Provider JCE = Security.getProvider(jceProviderName);

		if (JCE != null)
		{
			// Removes the provider only when its class came from this class's loader, so a
			// provider with the same name that was loaded elsewhere stays installed.
			if (JCE.getClass().getClassLoader() == CryptoFactory.class.getClassLoader())
			{
				debug.log(Level.INFO, "removing " + jceProviderName);
				Security.removeProvider(jceProviderName);
			}
		}
		else
		{
			debug.log(Level.INFO, "provider " + jceProviderName + " is not registered");
		}
		// Cleared on every path that gets here, so a later initJCE registers the provider again.
		jceProviderName = null;
	}

	protected static synchronized void initJCE() throws CryptoException
	{
		// The early return makes repeated construction register the provider only once.
		if (jceProviderName != null)
		{
			return;
		}
		try
		{
			// The provider class is loaded by name; a missing class or a failed instantiation
			// becomes a CryptoException.
			Provider JCE = (Provider) (Class.forName(JSAFE_JCE_PROVIDER).newInstance());
			// addProvider returns the 1-based position, or -1 if a provider with that name is
			// already installed; the name is recorded either way, and finalizeJCE then checks the
			// class loader before removing it.
			int addProviderResult = Security.addProvider(JCE);
			jceProviderName = JCE.getName();
			debug.log(Level.INFO, jceProviderName + " has been added at position " + addProviderResult);
		}
		catch (Exception e)
		{
			final String msg = "exception loading default jce provider";
			debug.log(Level.WARN, msg, e);
			throw new CryptoException(msg, e);
		}
	}
}
