/*
 * Singleton that hands out keys, key pairs, message digests and secure randoms by looking up a
 * named definition in the crypto configuration and delegating to that definition's provider
 * implementation. Each request resolves its definition name to a ProvidedCryptoDef and fails with
 * a configuration exception when none exists; the definition's provider then supplies the SPI
 * class, created once per provider name and cached. Overloads without a name use the requested
 * interface's class name as the definition name. chainCryptoConfiguration swaps in definitions
 * built on top of the current ones, and destroy releases every cached provider and clears the
 * singleton.
 */
package com.rsa.ims.security.crypto;

import com.rsa.ims.security.crypto.config.ChainingCryptoConfiguration;
import com.rsa.ims.security.crypto.config.CryptoConfigDef;
import com.rsa.ims.security.crypto.config.CryptoConfiguration;
import com.rsa.ims.security.crypto.config.CryptoConfigurationException;
import com.rsa.ims.security.crypto.config.CryptoProviderDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.MessageDigestDef;
import com.rsa.ims.security.crypto.config.PBEKeyDef;
import com.rsa.ims.security.crypto.config.PrivateKeyDef;
import com.rsa.ims.security.crypto.config.ProvidedCryptoDef;
import com.rsa.ims.security.crypto.config.PublicKeyDef;
import com.rsa.ims.security.crypto.config.SecureRandomDef;
import com.rsa.ims.security.crypto.spi.CryptoFactorySpi;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CryptoFactory {
	/**
	 * Guards clearing the shared instance in destroy.
	 */
	private static final Object monitor = new Object();
	public static final String SPRING_ID = "CryptoFactory";
	
	private static CryptoFactory thisFactory = null;
	/**
	 * Current definitions; replaced whenever a configuration is chained.
	 */
	private CryptoConfigDef cryptoConfigDef = null;
	/**
	 * Provider implementations keyed by provider definition name; every access holds this map's
	 * lock.
	 */
	private final Map<String, CryptoFactorySpi> factoryImpls = new HashMap<String, CryptoFactorySpi>();
	
	private CryptoFactory() throws CryptoException {
		try {
			CryptoConfiguration config = new CryptoConfiguration();
			initFromCryptoConfig(config);
		} catch (Exception ex) {
			throw new CryptoException("Failed to construct CryptoFactory", ex);
		}
	}
	
	/**
	 * Builds the factory on first use; after destroy the next call builds a new one from a fresh
	 * configuration.
	 */
	public static CryptoFactory getInstance() throws CryptoException {
		if (thisFactory == null) {
			thisFactory = new CryptoFactory();
		}
		return thisFactory;
	}
	
	private void initFromCryptoConfig(CryptoConfiguration config) throws CryptoConfigurationException {
		config.init();
		cryptoConfigDef = config.getCryptoDef();
	}
	
	/**
	 * The current definitions are handed to the chaining configuration before it is initialized,
	 * and its result becomes current; cached provider implementations are kept and reused for
	 * matching provider names.
	 */
	public void chainCryptoConfiguration(ChainingCryptoConfiguration cConfig) throws CryptoConfigurationException {
		cConfig.setChainedConfigDef(cryptoConfigDef);
		initFromCryptoConfig(cConfig);
	}

	/**
	 * Destroys each cached provider and empties the cache; the singleton reference is dropped only
	 * if it still points to this instance, so destroying a replaced factory leaves the current one
	 * alone.
	 */
	public void destroy() {
		synchronized (factoryImpls) {
			for (CryptoFactorySpi factory : factoryImpls.values()) {
				factory.destroy();
			}
			factoryImpls.clear();
		}
		synchronized (monitor) {
			if (this == thisFactory) {
				thisFactory = null;
			}
		}
	}
	
	public PBEKey generatePbeKey(char[] passphrase) throws CryptoException {
		return generatePbeKey(PBEKey.class.getName(), passphrase);
	}
	
	public PBEKey constructPbeKey(byte[] encBytes) throws CryptoException {
		return constructPbeKey(PBEKey.class.getName(), encBytes);
	}
	
	public PBEKey generatePbeKey(String defName, char[] passphrase) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(defName+" definition not found for interface "+PBEKey.class.getName());
		}
		
		return getCryptoFactory(def).generatePbeKey(passphrase, (PBEKeyDef) def);
	}
	
	/**
	 * Goes through the generic constructKey and casts its result, rather than a PBE-specific
	 * provider call as generatePbeKey uses.
	 */
	public PBEKey constructPbeKey(String defName, byte[] encBytes) throws CryptoException {
		return (PBEKey) constructKey(encBytes, defName);
	}
	
	public DataEnciphermentKey generateDataEnciphermentKey() throws CryptoException {
		return generateDataEnciphermentKey(DataEnciphermentKey.class.getName());
	}
	
	public DataEnciphermentKey constructDataEnciphermentKey(byte[] encBytes) throws CryptoException {
		return constructDataEnciphermentKey(DataEnciphermentKey.class.getName(), encBytes);
	}
	
	public DataEnciphermentKey generateDataEnciphermentKey(String defName) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(
				defName+" definition not found for interface "+DataEnciphermentKey.class.getName());
		}

		return getCryptoFactory(def).generateDataEnciphermentKey((DataEnciphermentKeyDef) def);
	}

	public DataEnciphermentKey constructDataEnciphermentKey(String defName, byte[] encBytes) throws CryptoException {
		return (DataEnciphermentKey) constructKey(encBytes, defName);
	}
	
	public HMACKey generateHmacKey() throws CryptoException {
		return generateHmacKey(HMACKey.class.getName());
	}
	
	public HMACKey constructHmacKey(byte[] encBytes) throws CryptoException {
		return constructHmacKey(HMACKey.class.getName(), encBytes);
	}
	
	public HMACKey generateHmacKey(String defName) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(defName+" definition not found for interface "+HMACKey.class.getName());
		}
		
		return getCryptoFactory(def).generateHmacKey((HMACKeyDef) def);
	}

	public HMACKey constructHmacKey(String defName, byte[] encBytes) throws CryptoException {
		return (HMACKey) constructKey(encBytes, defName);
	}
	
	public KeyPair generateKeyPair() throws CryptoException {
		return generateKeyPair(KeyPair.class.getName());
	}
	
	public KeyPair generateKeyPair(String defName) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(defName+" definition not found for interface "+KeyPair.class.getName());
		}
		
		return getCryptoFactory(def).generateKeyPair((KeyPairDef) def);
	}
	
	/**
	 * The definition name joins the KeyPair interface name, "/" and the algorithm class name; for
	 * an algorithm class a.B it is the KeyPair class name followed by "/a.B".
	 */
	public PublicKey constructPublicKey(byte[] encBytes, Class<?> keyAlgorithm) throws CryptoException {
		return constructPublicKey(KeyPair.class.getName()+"/"+keyAlgorithm.getName(), encBytes);
	}

	public PublicKey constructPublicKey(String defName, byte[] encBytes) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(
				defName+" definition not found for interface "+PublicKey.class.getName());
		}
		
		return getCryptoFactory(def).constructPublicKey(encBytes, (PublicKeyDef) def);
	}
	
	public PrivateKey constructPrivateKey(byte[] encBytes, Class<?> keyAlgorithm) throws CryptoException {
		return constructPrivateKey(KeyPair.class.getName()+"/"+keyAlgorithm.getName(), encBytes);
	}
	
	public PrivateKey constructPrivateKey(String defName, byte[] encBytes) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(
				defName+" definition not found for interface "+PrivateKey.class.getName());
		}
		
		return getCryptoFactory(def).constructPrivateKey(encBytes, (PrivateKeyDef) def);
	}
	
	public Key generateKey(Class<?> intf) throws CryptoException {
		return generateKey(intf.getName());
	}
	
	/**
	 * Generic path for any definition; unlike the typed methods it rejects abstract definitions,
	 * with a CryptoException rather than a configuration exception.
	 */
	public Key generateKey(String defName) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException("definition not found for "+defName);
		}
		if (def.isAbstract()) {
			throw new CryptoException("generation is not supported for "+defName);
		}
		
		return getCryptoFactory(def).generateKey(def);
	}
	
	public Key constructKey(byte[] encBytes, Class<?> intf) throws CryptoException {
		return constructKey(encBytes, intf.getName());
	}
	
	/**
	 * Construction has no abstract check, so abstract definitions are accepted here; the typed
	 * construct methods for PBE, data encipherment and HMAC keys all route through this one.
	 */
	public Key constructKey(byte[] encBytes, String defName) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException("definition not found for "+defName);
		}
		
		return getCryptoFactory(def).constructKey(encBytes, def);
	}
	
	public MessageDigest getMessageDigest() throws CryptoException {
		return getMessageDigest(MessageDigest.class.getName());
	}
	
	public MessageDigest getMessageDigest(String defName) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(defName+" definition not found for interface "+MessageDigest.class.getName());
		}
		
		return getCryptoFactory(def).getMessageDigest((MessageDigestDef) def);
	}
	
	public SecureRandom getSecureRandom() throws CryptoException {
		return getSecureRandom(SecureRandom.class.getName());
	}
	
	public SecureRandom getSecureRandom(String defName) throws CryptoException {
		ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
		if (def == null) {
			throw new CryptoConfigurationException(defName+" definition not found for interface "+SecureRandom.class.getName());
		}
		
		return getCryptoFactory(def).getSecureRandom((SecureRandomDef) def);
	}

	/**
	 * Returns the cached implementation for the definition's provider, or creates one through its
	 * no-argument constructor. Lookup and creation share one lock, so each provider name gets at
	 * most one instance, and the provider definition is set before the instance is cached. On
	 * failure nothing is cached, so a later call tries again.
	 */
	private CryptoFactorySpi getCryptoFactory(ProvidedCryptoDef def) throws CryptoException {
		CryptoFactorySpi factory = null;
		CryptoProviderDef pdef = def.getCryptoProviderDef();
		String pname = pdef.getDefName();
		synchronized (factoryImpls) {
			factory = factoryImpls.get(pname);
			if (factory == null) {
				try {
					factory = (CryptoFactorySpi) pdef.getCryptoImplementation().newInstance();
					factory.setProviderDef(pdef);
					factoryImpls.put(pname, factory);
				} catch (Exception ex) {
					throw new CryptoException("Failed to construct CryptoFactory  for provider "+pname, ex);
				}
			}
		}
		return factory;
	}
}
