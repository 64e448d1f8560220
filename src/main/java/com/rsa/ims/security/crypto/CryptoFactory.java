package com.rsa.ims.security.crypto;

import com.rsa.ims.common.SecureRandomProvider;
import com.rsa.ims.common.ThreadLocalSecureRandomProvider;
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

/**
 * This class creates a singleton instance that uses a crypto configuration to
 * determine all cryptographic operations. It assembles all of the mechanics of
 * finding instances that implement cryptographic security. Provider
 * implementations are created on demand and cached per provider definition.
 */
public class CryptoFactory
{

    /**
     * Lock that guards creating the singleton in getInstance and clearing it in destroy.
     */
    private static final Object MONITOR = new Object();

    public final static String SPRING_ID = "CryptoFactory";

    /**
     * Lazily created singleton. destroy resets it to null so the next getInstance builds a fresh
     * factory.
     */
    private static CryptoFactory thisFactory = null;

    /**
     * Every definition lookup reads from here. chainCryptoConfiguration replaces the value, so
     * later calls resolve through the chained configuration.
     */
    private CryptoConfigDef cryptoConfigDef = null;

    /**
     * One provider implementation per provider definition name, created on first use. All access
     * is synchronized on this map.
     */
    private final Map<String, CryptoFactorySpi> factoryImpls = new HashMap<String, CryptoFactorySpi>();

    /**
     * This is built once in the constructor, and getSecureRandom() reads the calling thread's
     * generator from it.
     */
    private final SecureRandomProvider provider;

    /**
     * Any failure while loading the configuration or building the random provider is wrapped in a
     * CryptoException. No partially built factory escapes.
     */
    private CryptoFactory() throws CryptoException
    {
        try
        {
            CryptoConfiguration cryptoConfig = new CryptoConfiguration();
            // This must run before the random provider is built, because the engine below resolves
            // its definition through cryptoConfigDef, which is still null until this returns.
            initFromCryptoConfig(cryptoConfig);

            // Each thread's SecureRandom comes from the configured definition named after
            // SecureRandom, not from the platform default.
            SecureRandomProvider cryptoEngine = new SecureRandomProvider() {
                @Override
                public SecureRandom getSecureRandom()
                {
                    try
                    {
                        // The engine looks up the definition named "java.security.SecureRandom"
                        // through cryptoConfigDef at call time, so a configuration chained later
                        // affects every engine call made after the chaining. If that definition is
                        // missing, every request from this engine ends in the Error below.
                        return CryptoFactory.this.getSecureRandom(SecureRandom.class.getName());
                    }
                    catch (CryptoException e)
                    {
                        // getSecureRandom on the provider cannot throw checked exceptions, so a
                        // configuration failure here surfaces as an Error.
                        throw new Error("Failed to construct a SecureRandom instance", e);
                    }
                }
            };
            // Gives each thread its own SecureRandom instance, so threads do not contend on one
            // generator.
            provider = new ThreadLocalSecureRandomProvider(cryptoEngine);

        }
        catch (Exception e)
        {
            // Only Exception is caught, so an Error raised while loading passes through unwrapped.
            throw new CryptoException("Failed to construct CryptoFactory", e);
        }
    }

    /**
     * Get the singleton instance of the CryptoFactory.
     * 
     * @return the CryptoFactory singleton instance
     */
    public static CryptoFactory getInstance() throws CryptoException
    {
        // Builds the factory on the first call; later calls return the same instance until
        // destroy.
        synchronized (MONITOR)
        {
            // A constructor failure leaves thisFactory null, so the next call tries to build the
            // factory again.
            if (thisFactory == null)
                thisFactory = new CryptoFactory();
            return thisFactory;
        }
    }

    private void initFromCryptoConfig(CryptoConfiguration cryptoConfig) throws CryptoConfigurationException
    {
        // If init throws, the next line never runs and cryptoConfigDef keeps its previous
        // definitions.
        cryptoConfig.init();
        cryptoConfigDef = cryptoConfig.getCryptoDef();
    }

    /**
     * The chained configuration receives the current definitions as its fallback and then becomes
     * the active one. Definitions it does not supply keep resolving through the previous
     * configuration.
     */
    public void chainCryptoConfiguration(ChainingCryptoConfiguration chainingCryptConfig) throws CryptoConfigurationException
    {

        // The current definitions are handed over as the fallback before init. If init throws,
        // cryptoConfigDef is not replaced and the chained configuration is never used.
        chainingCryptConfig.setChainedConfigDef(cryptoConfigDef);
        initFromCryptoConfig(chainingCryptConfig);
    }

    /**
     * Destroys every cached provider first, then detaches the singleton. Only this factory's own
     * reference is cleared, so destroying a stale instance leaves a newer singleton in place.
     */
    public void destroy()
    {
        synchronized (factoryImpls)
        {
            for (CryptoFactorySpi spi : factoryImpls.values())
                spi.destroy();
            // The instance stays usable after clearing, and a later request builds a fresh
            // provider through getCryptoFactory.
            factoryImpls.clear();
        }
        // The map lock is released before MONITOR is taken, so this method never holds both locks
        // at once.
        synchronized (MONITOR)
        {
            if (this == thisFactory)
                thisFactory = null;
        }
    }

    /**
     * Generate a PBE Key from a pass phrase.
     * 
     * @param password
     *            the pass phrase
     * @return the PBE key
     * @exception CryptoException
     */
    public PBEKey generatePbeKey(char[] password) throws CryptoException
    {
        // Default definition names are fully qualified interface names, here
        // "com.rsa.ims.security.crypto.PBEKey". The other no-name overloads follow the same
        // pattern, for example "com.rsa.ims.security.crypto.KeyPair" for generateKeyPair.
        String defName = PBEKey.class.getName();
        return generatePbeKey(defName, password);
    }

    /**
     * Construct a PBE Key from the encoded form.
     * 
     * @param encodedKey
     *            the encoded key
     * @return the PBE key
     * @exception CryptoException
     */
    public PBEKey constructPbeKey(byte[] encodedKey) throws CryptoException
    {
        String defName = PBEKey.class.getName();
        return constructPbeKey(defName, encodedKey);
    }

    /**
     * Use the named definition to perform {@link #generatePbeKey(char[])}.
     * 
     * @param defName
     *            the name of the definition to use
     * @param password
     *            the pass phrase
     * @return the PBE key
     * @exception CryptoException
     */
    public PBEKey generatePbeKey(String defName, char[] password) throws CryptoException
    {
        // Definitions are looked up by name. The default name is the key interface's class name. A
        // missing definition is a configuration error, not a null result.
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            // String.valueOf lets a null name build this message without throwing, and the message
            // then begins with "null".
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ").append(PBEKey.class.getName())
                            .toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        // The definition stored under this name must be a PBEKeyDef, or the cast fails with
        // ClassCastException instead of a CryptoException. The casts in the other generate and
        // construct methods follow the same rule.
        return factoryImpl.generatePbeKey(password, (PBEKeyDef) def);
    }

    /**
     * Use the named definition to perform
     * {@link #constructPbeKey(byte[])}.
     * 
     * @param defName
     *            the name of the definition to use
     * @param encodedKey
     *            the encoded key
     * @return the PBE key
     * @exception CryptoException
     */
    public PBEKey constructPbeKey(String defName, byte[] encodedKey) throws CryptoException
    {
        // Reuses the generic key construction. The cast fails with ClassCastException if the
        // definition yields a key of another type.
        return (PBEKey) constructKey(encodedKey, defName);
    }

    /**
     * Generate a Data Encipherment Key.
     * 
     * @return the Data Encipherment Key
     * @exception CryptoException
     */
    public DataEnciphermentKey generateDataEnciphermentKey() throws CryptoException
    {
        String defName = DataEnciphermentKey.class.getName();
        return generateDataEnciphermentKey(defName);
    }

    /**
     * Construct a Data Encipherment Key from the encoded form.
     * 
     * @param encodedKey
     *            the encoded key
     * @return the Data Encipherment Key
     * @exception CryptoException
     */
    public DataEnciphermentKey constructDataEnciphermentKey(byte[] encodedKey) throws CryptoException
    {
        String defName = DataEnciphermentKey.class.getName();
        return constructDataEnciphermentKey(defName, encodedKey);
    }

    /**
     * Use the named definition to perform
     * {@link #generateDataEnciphermentKey()}.
     * 
     * @param defName
     *            the name of the definition to use
     * @return the Data Encipherment Key
     * @exception CryptoException
     */
    public DataEnciphermentKey generateDataEnciphermentKey(String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ")
                            .append(DataEnciphermentKey.class.getName()).toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        return factoryImpl.generateDataEnciphermentKey((DataEnciphermentKeyDef) def);
    }

    /**
     * Use the named definition to perform
     * {@link #constructDataEnciphermentKey(byte[])}.
     * 
     * @param defName
     *            the name of the definition to use
     * @param encodedKey
     *            the encoded key
     * @return the Data Encipherment Key
     * @exception CryptoException
     */
    public DataEnciphermentKey constructDataEnciphermentKey(String defName, byte[] encodedKey) throws CryptoException
    {
        return (DataEnciphermentKey) constructKey(encodedKey, defName);
    }

    /**
     * Generate a keyed HMAC ({@code Hashed Message Authentication Code})
     * Key.
     * 
     * @return the HMAC Key
     * @exception CryptoException
     */
    public HMACKey generateHmacKey() throws CryptoException
    {
        String defName = HMACKey.class.getName();
        return generateHmacKey(defName);
    }

    /**
     * Construct an HMAC ({@code Hashed Message Authentication Code})
     * Key from the encoded form.
     * 
     * @param encodedKey
     *            the encoded key
     * @return the HMAC Key
     * @exception CryptoException
     */
    public HMACKey constructHmacKey(byte[] encodedKey) throws CryptoException
    {
        String defName = HMACKey.class.getName();
        return constructHmacKey(defName, encodedKey);
    }

    /**
     * Use the named definition to perform
     * {@link #generateHmacKey()}.
     * 
     * @param defName
     *            the name of the definition to use
     * @return the HMAC Key
     * @exception CryptoException
     */
    public HMACKey generateHmacKey(String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ").append(HMACKey.class.getName())
                            .toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        return factoryImpl.generateHmacKey((HMACKeyDef) def);
    }

    /**
     * Use the named definition to perform
     * {@link #constructHmacKey(byte[])}.
     * 
     * @param defName
     *            the name of the definition to use
     * @param encodedKey
     *            the encoded key
     * @return the HMAC Key
     * @exception CryptoException
     */
    public HMACKey constructHmacKey(String defName, byte[] encodedKey) throws CryptoException
    {
        return (HMACKey) constructKey(encodedKey, defName);
    }

    /**
     * Generate a KeyPair.
     * 
     * @return the generated KeyPair
     * @exception CryptoException
     */
    public KeyPair generateKeyPair() throws CryptoException
    {
        String defName = KeyPair.class.getName();
        return generateKeyPair(defName);
    }

    /**
     * Use the named definition to perform
     * {@link #generateKeyPair()}.
     * 
     * @param defName
     *            the name of the definition to use
     * @return the generated KeyPair
     * @exception CryptoException
     */
    public KeyPair generateKeyPair(String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ").append(KeyPair.class.getName())
                            .toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        return factoryImpl.generateKeyPair((KeyPairDef) def);
    }

    /**
     * Construct a public key from the encoded form, using the KeyPair definition for the expected interface.
     * 
     * @param encodedKey
     *            the encoded key
     * @param expectedInterface
     *            a description of the public key's expected type and content
     * @return the constructed PublicKey
     * @exception CryptoException
     */
    public PublicKey constructPublicKey(byte[] encodedKey, Class<?> expectedInterface) throws CryptoException
    {
        // Builds a name like "<KeyPair class name>/<interface class name>". This selects a KeyPair
        // sub-definition per expected key interface.
        String defName = new StringBuilder(String.valueOf(KeyPair.class.getName())).append("/").append(expectedInterface.getName()).toString();
        // expectedInterface must not be null, because its name becomes part of the definition
        // name.
        return constructPublicKey(defName, encodedKey);
    }

    /**
     * Create a Public Key from the encoded form.
     * 
     * @param defName
     *            the name of the definition to use
     * @param encodedKey
     *            the encoded key
     * @return the constructed PublicKey
     * @exception CryptoException
     */
    public PublicKey constructPublicKey(String defName, byte[] encodedKey) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ").append(PublicKey.class.getName())
                            .toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        return factoryImpl.constructPublicKey(encodedKey, (PublicKeyDef) def);
    }

    /**
     * Construct a private key from the encoded form, using the KeyPair definition for the expected interface.
     * 
     * @param encodedKey
     *            the encoded key
     * @param expectedInterface
     *            a description of the private key's expected type and content
     * @return the constructed PrivateKey
     * @exception CryptoException
     */
    public PrivateKey constructPrivateKey(byte[] encodedKey, Class<?> expectedInterface) throws CryptoException
    {
        // This uses the same name form as constructPublicKey, so for an interface p.Q both methods
        // look up "com.rsa.ims.security.crypto.KeyPair/p.Q". A definition that serves both calls
        // must be both a PublicKeyDef and a PrivateKeyDef, or one of the casts fails.
        String defName = new StringBuilder(String.valueOf(KeyPair.class.getName())).append("/").append(expectedInterface.getName()).toString();
        return constructPrivateKey(defName, encodedKey);
    }

    /**
     * Create a Private Key from the encoded form.
     * 
     * @param defName
     *            the name of the definition to use
     * @param encodedKey
     *            the encoded key
     * @return the constructed PrivateKey
     * @exception CryptoException
     */
    public PrivateKey constructPrivateKey(String defName, byte[] encodedKey) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ").append(PrivateKey.class.getName())
                            .toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        return factoryImpl.constructPrivateKey(encodedKey, (PrivateKeyDef) def);
    }

    /**
     * Generate a Key using the definition named after the given interface.
     * 
     * @param keyInterface
     *            a description of the generated keys expected type and content
     * @return the generated Key
     * @exception CryptoException
     */
    public Key generateKey(Class<?> keyInterface) throws CryptoException
    {
        String defName = keyInterface.getName();
        return generateKey(defName);
    }

    /**
     * Generate a Key using the named definition.
     * 
     * @param defName
     *            the name of the definition to use
     * @return the generated Key
     * @exception CryptoException
     */
    public Key generateKey(String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder("definition not found for ").append(defName).toString());
        }

        // Abstract definitions describe only how to construct keys from an encoded form, so
        // generation is refused for them.
        if (def.isAbstract())
        {
            throw new CryptoException(new StringBuilder("generation is not supported for ").append(defName).toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        return factoryImpl.generateKey(def);
    }

    /**
     * Use the named definition to perform
     * {@link #constructKey(byte[], String)}.
     * 
     * @param encodedKey
     *            the encoded key
     * @param keyInterface
     *            a description of the key's expected type and content
     * @return the constructed Key
     * @exception CryptoException
     */
    public Key constructKey(byte[] encodedKey, Class<?> keyInterface) throws CryptoException
    {
        // The definition name is the class name, so passing PBEKey.class here looks up the same
        // definition as constructPbeKey(byte[]).
        String defName = keyInterface.getName();
        return constructKey(encodedKey, defName);
    }

    /**
     * Construct a Key from the encoded form.
     * 
     * @param encodedKey
     *            the encoded key
     * @param defName
     *            the name of the definition to use
     * @return the constructed Key
     * @exception CryptoException
     */
    public Key constructKey(byte[] encodedKey, String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder("definition not found for ").append(defName).toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        // Unlike generateKey, this method has no isAbstract check, so abstract definitions can
        // still construct keys from an encoded form.
        return factoryImpl.constructKey(encodedKey, def);
    }

    /**
     * Equivalent to calling {@link #getMessageDigest(String) getMessageDigest(MessageDigest.class.getName())}.
     * 
     * @return the message digest
     * @exception CryptoException
     */
    public MessageDigest getMessageDigest() throws CryptoException
    {
        String defName = MessageDigest.class.getName();
        return getMessageDigest(defName);
    }

    /**
     * Construct a MessageDigest implementation from the algorithm as found by the named definition.
     * 
     * @param defName
     *            the name of the definition to use
     * @return the message digest
     * @exception CryptoException
     */
    public MessageDigest getMessageDigest(String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ").append(MessageDigest.class.getName())
                            .toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        return factoryImpl.getMessageDigest((MessageDigestDef) def);
    }

    /**
     * Get the SecureRandom instance for the current thread.
     * 
     * @return the random
     * @exception CryptoException
     */
    public SecureRandom getSecureRandom() throws CryptoException
    {
        // Returns the calling thread's cached generator rather than creating a new one per call.
        return provider.getSecureRandom();
    }

    /**
     * Construct a SecureRandom implementation from the algorithm as found by the named definition.
     * 
     * @param defName
     *            the name of the definition to use
     * @return the random
     * @exception CryptoException
     */
    public SecureRandom getSecureRandom(String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder(String.valueOf(defName)).append(" definition not found for interface ")
                            .append(SecureRandom.class.getName()).toString());
        }

        CryptoFactorySpi factoryImpl = getCryptoFactory(def);
        // This result is not cached per thread, and each call goes to the provider again.
        // getSecureRandom() instead hands out the calling thread's generator.
        return factoryImpl.getSecureRandom((SecureRandomDef) def);
    }

    /**
     * Provide the factory implementation that is identified by a definition name in the configuration.
     * 
     * @param defName
     *            the name of the definition to use
     * @return the factory
     * @exception CryptoException
     */
    public CryptoFactorySpi getCryptoFactory(String defName) throws CryptoException
    {
        ProvidedCryptoDef def = (ProvidedCryptoDef) cryptoConfigDef.getCryptoDef(defName);
        if (def == null)
        {
            throw new CryptoConfigurationException(new StringBuilder("definition not found for ").append(defName).toString());
        }
        // This returns the same cached instance that the key, digest and random methods use for
        // this provider, and destroy on this factory destroys it.
        return getCryptoFactory(def);
    }

    /**
     * Providers are cached by provider definition name, so many crypto definitions that share a
     * provider share one instance.
     */
    private CryptoFactorySpi getCryptoFactory(ProvidedCryptoDef def) throws CryptoException
    {
        // The cache key is the provider definition's name, not the crypto definition's name. Two
        // provider definitions with the same name share whichever instance was created first, and
        // only that first one is passed to setProviderDef.
        CryptoProviderDef providerDef = def.getCryptoProviderDef();
        String defName = providerDef.getDefName();
        // Lookup, creation and insertion happen under one lock, so each provider name is
        // instantiated at most once.
        synchronized (factoryImpls)
        {
            // One lock covers every provider name. While one provider is being constructed,
            // lookups for all other providers wait, even those already cached.
            CryptoFactorySpi factory = factoryImpls.get(defName);
            if (factory == null)
            {
                try
                {
                    // The implementation class needs an accessible no-argument constructor. Any
                    // reflection or setup failure becomes a CryptoException naming the provider.
                    factory = (CryptoFactorySpi) providerDef.getCryptoImplementation().newInstance();
                    factory.setProviderDef(providerDef);
                    // The provider is cached only after setProviderDef succeeds. A failed
                    // construction is retried on the next request.
                    factoryImpls.put(defName, factory);
                }
                catch (Exception e)
                {
                    throw new CryptoException(new StringBuilder("Failed to construct CryptoFactory  for provider ").append(defName).toString(), e);
                }
            }
            return factory;
        }
    }

}
