/*
 * Builds the JCE-backed crypto objects behind the provider SPI. The constructor installs the JCE
 * through SeedGenerator and keeps the FIPS and non-FIPS provider names that the install reports.
 * Every key, digest and random it creates then uses one of these names, chosen by the def's
 * non-FIPS flag. Specific key types are built through their constructors directly, while
 * constructKey and generateKey find a constructor by reflection on the def's implementation class.
 * destroy uninstalls the JCE again.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.Key;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.crypto.PBEKey;
import com.rsa.ims.security.crypto.PrivateKey;
import com.rsa.ims.security.crypto.PublicKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.CryptoProviderDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.MessageDigestDef;
import com.rsa.ims.security.crypto.config.PBEKeyDef;
import com.rsa.ims.security.crypto.config.PrivateKeyDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;
import com.rsa.ims.security.crypto.config.SecureRandomDef;
import com.rsa.ims.security.crypto.impl.SeedGenerator;
import com.rsa.ims.security.crypto.spi.CryptoFactorySpi;

import java.lang.reflect.Constructor;
import java.security.SecureRandom;
import java.util.Arrays;

public class CryptoFactory implements CryptoFactorySpi {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(CryptoFactory.class);

	private CryptoProviderDef providerDef;
	/**
	 * Provider names used for FIPS and non-FIPS defs; both hold the same name when installJCE
	 * reports only one provider.
	 */
	private String fipsProviderName;
	private String nonFipsProviderName;

	public CryptoFactory() throws CryptoException {
		try {
			// installJCE returns the installed provider names, and their order matters: index 0 is
			// taken as the FIPS provider and index 1 as the non-FIPS one.
			String[] jceProviderNames = SeedGenerator.installJCE();
			if (jceProviderNames.length == 2) {
				fipsProviderName = jceProviderNames[0];
				nonFipsProviderName = jceProviderNames[1];
			} else if (jceProviderNames.length == 1) {
				// we only got one provider,
				// so it is either FIPS or non-FIPS - we don't care which one
				fipsProviderName = nonFipsProviderName = jceProviderNames[0];
			} else {
				// Zero names or more than two leaves no clear provider choice, so construction
				// fails and lists the names it received.
				throw new CryptoException("Failed to install JsafeJCE correctly, " +
						"providers: " + Arrays.asList(jceProviderNames));
			}
		} catch (RuntimeException e) {
			// A RuntimeException thrown during installation is wrapped, so callers of the
			// constructor see only CryptoException.
			throw new CryptoException("Failed to install JsafeJCE", e);
		}
	}

	/**
	 * Frees up provider specific resources, etc. This method currently deinstalls the
	 * JsafeJCE Provider.
	 * 
	 * @see SeedGenerator#uninstallJCE()
	 */
	public void destroy() {
		SeedGenerator.uninstallJCE();
	}

	public String getFipsProviderName() {
		return fipsProviderName;
	}

	public String getNonFipsProviderName() {
		return nonFipsProviderName;
	}

	/**
	 * Each call returns a new MessageDigestImpl that is given this factory.
	 */
	public MessageDigest getMessageDigest(MessageDigestDef mdDef) throws CryptoException {
		return new MessageDigestImpl(this, mdDef);
	}

	/**
	 * There is no protection in place to prevent this method from being
	 * called more than
	 * once.
	 * 
	 * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#setProviderDef(CryptoProviderDef)
	 */
	public void setProviderDef(CryptoProviderDef def) {
		providerDef = def;
	}

	/**
	 * Picks the provider by the def's non-FIPS flag, then seeds the instance with
	 * srDef.getSeedLength() bytes from SeedGenerator before returning it. Any failure, such as an
	 * unknown algorithm or provider name, is logged at WARN and wrapped.
	 */
	public SecureRandom getSecureRandom(SecureRandomDef srDef) throws CryptoException {
		try {
			SecureRandom rnd = SecureRandom.getInstance(srDef.getAlgorithm(),
					srDef.isNonFips() ? nonFipsProviderName : fipsProviderName);
			byte[] seed = SeedGenerator.generateSeed(srDef.getSeedLength());
			rnd.setSeed(seed);
			return rnd;
		} catch (Exception gse) {
			String msg = "exception getting SecureRandom instance";
			TRACE_LOG.log(Level.WARN, msg, gse);
			throw new CryptoException(msg, gse);
		}
	}

	public DataEnciphermentKey constructDataEnciphermentKey(byte[] encodedKey,
			DataEnciphermentKeyDef dekDef) throws CryptoException {
		return new DataEnciphermentKeyImpl(this, encodedKey, dekDef);
	}

	public HMACKey constructHMACKey(byte[] encodedKey, HMACKeyDef hmacDef) 
	throws CryptoException {
		return new HMACKeyImpl(this, encodedKey, hmacDef);
	}

	public Key constructKey(byte[] encodedKey, CryptoDef def) throws CryptoException {
		Class<?> keyImpl = def.getCryptoImplementation();
		try {
			// The implementation class must declare a constructor taking exactly (CryptoFactory,
			// byte[], CryptoDef), as DataEnciphermentKeyImpl and HMACKeyImpl do.
			// getDeclaredConstructor also finds protected constructors, and code in this package
			// may call them.
			Constructor<?> constructor = keyImpl.getDeclaredConstructor(
					new Class[] { CryptoFactory.class, byte[].class, CryptoDef.class });
			return (Key) constructor.newInstance(new Object[] { this, encodedKey, def });
		} catch (Exception e) {
			// A missing constructor, a failed cast, or an exception thrown by the constructor
			// itself (which arrives wrapped in InvocationTargetException) all end here. Each is
			// logged at VERBOSE and rethrown.
			String msg = "failed to construct Key for " + keyImpl.getName(); 
			TRACE_LOG.log(Level.VERBOSE, msg, e);
			throw new CryptoException(msg, e);
		}
	}

	public PBEKey constructPbeKey(byte[] key, PBEKeyDef def) throws CryptoException {
		return new PBEKeyImpl(this, key, def);
	}

	public PrivateKey constructPrivateKey(byte[] encodedPrivateKey, 
			PrivateKeyDef privateKeyDef) throws CryptoException {
		return new PrivateKeyImpl(this, encodedPrivateKey, privateKeyDef);
	}

	public PublicKey constructPublicKey(byte[] encodedPublicKey, 
			PublicKeyDef publicKeyDef) throws CryptoException {
		return new PublicKeyImpl(this, encodedPublicKey, publicKeyDef);
	}

	/**
	 * Only the def is passed, so DataEnciphermentKeyImpl draws fresh key material from its
	 * provider's KeyGenerator instead of decoding bytes.
	 */
	public DataEnciphermentKey generateDataEnciphermentKey(DataEnciphermentKeyDef dekDef) 
	throws CryptoException {
		return new DataEnciphermentKeyImpl(this, dekDef);
	}

	public HMACKey generateHmacKey(HMACKeyDef hmacDef) 
	throws CryptoException {
		// HMACKeyImpl fills a key of the def's size, counted in bytes, from the inherited random
		// source.
		return new HMACKeyImpl(this, hmacDef);
	}

	public Key generateKey(CryptoDef def) throws CryptoException {
		Class<?> keyImpl = def.getCryptoImplementation();
		try {
			// The same lookup as in constructKey, but for the generating constructor
			// (CryptoFactory, CryptoDef), which creates new key material instead of decoding it.
			Constructor<?> constructor = keyImpl.getDeclaredConstructor(new Class[] { CryptoFactory.class, CryptoDef.class });
			return (Key) constructor.newInstance(new Object[] { this, def });
		} catch (Exception e) {
			String msg = "failed to construct Key for " + keyImpl.getName(); 
			TRACE_LOG.log(Level.VERBOSE, msg, e);
			throw new CryptoException(msg, e);
		}
	}

	public KeyPair generateKeyPair(KeyPairDef rsaKeyPairDef) throws CryptoException {
		return new KeyPairImpl(this, rsaKeyPairDef);
	}

	public PBEKey generatePbeKey(char[] passwordString, PBEKeyDef def) throws CryptoException {
		return new PBEKeyImpl(this, passwordString, def);
	}
}
