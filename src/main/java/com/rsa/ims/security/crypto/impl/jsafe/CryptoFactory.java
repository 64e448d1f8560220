/*
 * Serves as the JSafe-based crypto factory: each construct or generate method passes its
 * definition object to a key or digest class, and getSecureRandom builds a seeded JSafe random
 * source. Two FIPS140 contexts are created lazily, once per class, by initFIPS140Context. They are
 * shared through isFIPS and getFIPSContext with callers such as the key classes. Both contexts
 * stay null when the library does not report FIPS140 compliance. constructKey and generateKey
 * choose the key class reflectively from the definition, so that class must declare the matching
 * constructor.
 */
package com.rsa.ims.security.crypto.impl.jsafe;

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
import com.rsa.jsafe.CryptoJ;
import com.rsa.jsafe.FIPS140Context;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_SecureRandom;

import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public class CryptoFactory implements CryptoFactorySpi {

    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(CryptoFactory.class);
    /**
     * Context used for FIPS-mode requests. It is null until initFIPS140Context runs, and stays
     * null when the library is not compliant; isFIPS relies on that null to tell the two modes
     * apart.
     */
    private static FIPS140Context fips140Context;
    /**
     * Returned by getFIPSContext(true). It is assigned together with fips140Context, so both are
     * either set or null after a successful initialization.
     */
    private static FIPS140Context nonFips140Context;
    /**
     * Set after the first successful attempt whether or not contexts were created, so the
     * compliance check and context creation run at most once per class load.
     */
    private static boolean fipsModeInitialized = false;

    private CryptoProviderDef providerDef;

    /**
     * Returns <code>true</code> if the JSAFE library is set up to run in
     * FIPS140 mode.
     * 
     * @return <code>true</code> if the JSAFE library is set up to run in
     *         FIPS140 mode, <code>false</code> otherwise
     * @throws CryptoException if a FIPS140 context cannot be initialized
     */
    @SuppressWarnings("deprecation")
    final static boolean isFIPS() throws CryptoException {
        // After initialization, a non-null FIPS context means the library reported compliance;
        // that is the only signal this method uses.
        initFIPS140Context();
        if (fips140Context != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the {@link FIPS140Context} to be used internally.
     * 
     * @param isNonFips <code>true</code> to indicate a context for non-FIPS140
     *            mode is requested
     * @return the {@link FIPS140Context} to be used internally
     * @throws CryptoException if a FIPS140 context cannot be initialized
     */
    @SuppressWarnings("deprecation")
    final static FIPS140Context getFIPSContext(boolean isNonFips)
            throws CryptoException {

        initFIPS140Context();
        // In non-compliant mode both fields are null, so either flag yields null. Callers in this
        // package, such as getSecureRandom and DataEnciphermentKeyImpl.getCipher, ask for a
        // context only after isFIPS returned true.
        return isNonFips ? nonFips140Context : fips140Context;
    }

    /**
     * Initializes the FIPS140 Context, if given the right configuration.
     * 
     * @throws CryptoException if a FIPS140 context cannot be initialized
     */
    @SuppressWarnings("deprecation")
    private static void initFIPS140Context() throws CryptoException {
        try {
            // If the library throws before the flag is set, the flag stays false, so the next call
            // tries the whole initialization again.
            if (!fipsModeInitialized) {
                if (CryptoJ.isFIPS140Compliant()) {
                    fips140Context = new FIPS140Context(0);
                    nonFips140Context = new FIPS140Context(1);
                }
                fipsModeInitialized = true;
            }
        }
        catch (JSAFE_InvalidUseException e) {
            // The library exception is wrapped so that callers only deal with CryptoException.
            throw new CryptoException("Unable to use FIPS140Context", e);
        }
    }

    /*
     * (non-Javadoc)
     * @com.rsa.ims.security.crypto.spi.CryptoFactorySpi#
     * getMessageDigest(com.rsa.ims.security.crypto.config.MessageDigestDef)
     */
    @Override
    public MessageDigest getMessageDigest(final MessageDigestDef mdDef)
            throws CryptoException {

        // A new digest object is built for every call, with nothing cached in the factory.
        return new MessageDigestImpl(mdDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#setProviderDef(com.rsa
     * .ims.security.crypto.config.CryptoProviderDef)
     */
    @Override
    public void setProviderDef(CryptoProviderDef yaml) {
        this.providerDef = yaml;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#getSecureRandom(com.rsa
     * .ims.security.crypto.config.SecureRandomDef)
     */
    @Override
    public SecureRandom getSecureRandom(final SecureRandomDef srDef)
            throws CryptoException {
        try {
            SecureRandom rnd;
            // In FIPS mode the random source is bound to the context chosen by the definition's
            // isNonFips flag. Otherwise the plain "Java" implementation is requested with no
            // context.
            if (isFIPS()) {
                rnd = JSAFE_SecureRandom.getInstance(srDef.getAlgorithm(),
                        "Java", getFIPSContext(srDef.isNonFips()));
            }
            else {
                rnd = JSAFE_SecureRandom.getInstance(srDef.getAlgorithm(),
                        "Java");
            }

            // The seed length comes from the definition. The seed bytes come from SeedGenerator
            // and are applied before the instance is returned, so callers get a source that has
            // already been seeded.
            final byte[] seed = SeedGenerator.generateSeed(srDef
                    .getSeedLength());

            rnd.setSeed(seed);

            return rnd;

        }
        catch (final GeneralSecurityException gse) {
            // Only GeneralSecurityException is handled here. A CryptoException thrown by isFIPS or
            // getFIPSContext propagates unchanged and is not logged by this method.
            final String msg = "exception getting SecureRandom instance";
            TRACE_LOG.log(Level.WARN, msg, gse);
            throw new CryptoException(msg, gse);
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructDataEnciphermentKey
     * (byte[], com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef)
     */
    @Override
    public DataEnciphermentKey constructDataEnciphermentKey(
            final byte[] encodedKey, final DataEnciphermentKeyDef dekDef)
            throws CryptoException {

        // The two-argument key constructors rebuild a key from existing encoded bytes, while the
        // one-argument ones used by the generate methods create fresh key material.
        return new DataEnciphermentKeyImpl(encodedKey, dekDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructHMACKey(byte
     * [], com.rsa.ims.security.crypto.config.HMACKeyDef)
     */
    @Override
    public HMACKey constructHMACKey(final byte[] encodedKey,
            final HMACKeyDef hmacDef) throws CryptoException {

        return new HMACKeyImpl(encodedKey, hmacDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructKey(byte[],
     * com.rsa.ims.security.crypto.config.CryptoDef)
     */
    @Override
    public Key constructKey(final byte[] encodedKey, final CryptoDef def)
            throws CryptoException {

        // The implementation class must declare a (byte[], CryptoDef) constructor.
        // getDeclaredConstructor also finds non-public ones, such as the protected constructor of
        // DataEnciphermentKeyImpl, which is callable here because it is in the same package.
        final Class<?> keyImpl = def.getCryptoImplementation();
        try {
            final Constructor<?> constructor = keyImpl.getDeclaredConstructor(
                    byte[].class, CryptoDef.class);
            return (Key) constructor.newInstance(encodedKey, def);
        }
        catch (final Exception e) {
            final String msg = "failed to construct Key for " + keyImpl
                    .getName();
            TRACE_LOG.log(Level.VERBOSE, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructPbeKey(byte[],
     * com.rsa.ims.security.crypto.config.PBEKeyDef)
     */
    @Override
    public PBEKey constructPbeKey(final byte[] encodedKey, final PBEKeyDef pbeDef)
            throws CryptoException {

        return new PBEKeyImpl(encodedKey, pbeDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructPrivateKey(
     * byte[], com.rsa.ims.security.crypto.config.PrivateKeyDef)
     */
    @Override
    public PrivateKey constructPrivateKey(final byte[] encodedKey,
            final PrivateKeyDef privateKeyDef) throws CryptoException {

        // The definition's settings decide how the encoded bytes are read into a private key.
        return new PrivateKeyImpl(encodedKey, privateKeyDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#constructPublicKey(byte
     * [], com.rsa.ims.security.crypto.config.PublicKeyDef)
     */
    @Override
    public PublicKey constructPublicKey(final byte[] encodedKey,
            final PublicKeyDef publicKeyDef) throws CryptoException {

        return new PublicKeyImpl(encodedKey, publicKeyDef);
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.ims.security.crypto.spi.CryptoFactorySpi#destroy()
     */
    @Override
    public void destroy() {

        // no-op
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generateDataEnciphermentKey
     * (com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef)
     */
    @Override
    public DataEnciphermentKey generateDataEnciphermentKey(
            final DataEnciphermentKeyDef dekDef) throws CryptoException {

        return new DataEnciphermentKeyImpl(dekDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generateHmacKey(com.rsa
     * .ims.security.crypto.config.HMACKeyDef)
     */
    @Override
    public HMACKey generateHmacKey(final HMACKeyDef hmacDef)
            throws CryptoException {

        return new HMACKeyImpl(hmacDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generateKey(com.rsa.ims
     * .security.crypto.config.CryptoDef)
     */
    @Override
    public Key generateKey(final CryptoDef def) throws CryptoException {

        // Same reflective pattern as constructKey, but it needs a single-argument CryptoDef
        // constructor. For DataEnciphermentKeyImpl that constructor generates a random key of the
        // configured size.
        final Class<?> keyImpl = def.getCryptoImplementation();
        try {
            final Constructor<?> constructor = keyImpl
                    .getDeclaredConstructor(CryptoDef.class);

            return (Key) constructor.newInstance(def);

        }
        catch (final Exception e) {
            final String msg = "failed to construct Key for " + keyImpl
                    .getName();
            TRACE_LOG.log(Level.VERBOSE, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generateKeyPair(com.rsa
     * .ims.security.crypto.config.KeyPairDef)
     */
    @Override
    public KeyPair generateKeyPair(final KeyPairDef rsaKeyPairDef)
            throws CryptoException {

        // Key pair generation is done entirely by the KeyPairImpl constructor from the definition.
        return new KeyPairImpl(rsaKeyPairDef);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.ims.security.crypto.spi.CryptoFactorySpi#generatePbeKey(char[],
     * com.rsa.ims.security.crypto.config.PBEKeyDef)
     */
    @Override
    public PBEKey generatePbeKey(final char[] password, final PBEKeyDef pbeDef)
            throws CryptoException {

        // The key is derived from the password according to the PBE definition.
        return new PBEKeyImpl(password, pbeDef);
    }

}
