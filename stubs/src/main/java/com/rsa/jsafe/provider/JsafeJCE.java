/*
 * Stand-in for the maker's crypto library JCE provider com.rsa.jsafe.provider.JsafeJCE,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe.provider;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import com.rsa.jsafe.crypto.FIPS140Context;

/**
 * A JCA provider named "JsafeJCE". It serves the random generators the program
 * asks it for by name ("HMACDRBG256", "HMACDRBG128", "CTRDRBG256" ...), each a
 * JDK DRBG instantiated at the strength in its name, and the algorithms of the
 * program's crypto configuration, each done by the JDK provider that serves it.
 * Placing it first among the providers changes no algorithm's implementation.
 */
public class JsafeJCE extends Provider {

    private static final long serialVersionUID = 1L;

    private static final String[] DRBGS = { "HMACDRBG", "HASHDRBG", "CTRDRBG" };
    private static final int[] STRENGTHS = { 128, 192, 256 };

    /** Type and name of each algorithm served by a JDK provider. */
    private static final String[][] DELEGATED = {
        { "KeyGenerator", "AES" }, { "Cipher", "AES" },
        { "KeyGenerator", "HmacSHA256" }, { "Mac", "HmacSHA256" },
        { "KeyPairGenerator", "RSA" }, { "KeyFactory", "RSA" }, { "Cipher", "RSA" },
        { "Signature", "SHA256withRSA" },
        { "MessageDigest", "SHA-1" }, { "MessageDigest", "SHA-256" },
        { "SecretKeyFactory", "PBEWithSHA1AndDESede" }, { "Cipher", "PBEWithSHA1AndDESede" },
        { "AlgorithmParameters", "AES" }, { "AlgorithmParameters", "PBEWithSHA1AndDESede" } };

    public JsafeJCE() {
        super("JsafeJCE", "1.0", "JCA stand-in for the JsafeJCE provider: DRBG random generators");
        for (String drbg : DRBGS) {
            for (int strength : STRENGTHS) {
                putService(new DrbgService(this, drbg + strength, strength));
            }
        }
        for (String[] alg : DELEGATED) {
            Provider.Service jdk = jdkService(alg[0], alg[1]);
            if (jdk != null) {
                putService(new DelegatingService(this, jdk));
            }
        }
    }

    /** @return the service of the first other provider that serves the algorithm, or null */
    private static Provider.Service jdkService(String type, String algorithm) {
        for (Provider p : Security.getProviders()) {
            if (!(p instanceof JsafeJCE)) {
                Provider.Service s = p.getService(type, algorithm);
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    private static final class DelegatingService extends Provider.Service {

        private final Provider.Service delegate;

        DelegatingService(Provider provider, Provider.Service delegate) {
            super(provider, delegate.getType(), delegate.getAlgorithm(), delegate.getClassName(), null,
                    attributes(delegate));
            this.delegate = delegate;
        }

        private static Map<String, String> attributes(Provider.Service s) {
            Map<String, String> m = new HashMap<String, String>();
            for (String a : new String[] { "SupportedModes", "SupportedPaddings", "SupportedKeyFormats",
                    "SupportedKeyClasses", "KeySize" }) {
                if (s.getAttribute(a) != null) {
                    m.put(a, s.getAttribute(a));
                }
            }
            return m;
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            return delegate.newInstance(constructorParameter);
        }

        @Override
        public boolean supportsParameter(Object parameter) {
            return delegate.supportsParameter(parameter);
        }
    }

    /**
     * @param context the FIPS-140 mode; the generators are the same in both
     */
    public JsafeJCE(FIPS140Context context) {
        // The context is ignored here, so both modes offer the same algorithms, unlike the
        // library's provider, which in FIPS-140 mode offers only FIPS-approved ones.
        this();
    }

    private static final class DrbgService extends Provider.Service {

        private final int strength;

        DrbgService(Provider provider, String algorithm, int strength) {
            super(provider, "SecureRandom", algorithm, DrbgSpi.class.getName(), null, null);
            this.strength = strength;
        }

        @Override
        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            return new DrbgSpi(strength);
        }
    }

    /**
     * Random generator service backed by the JDK's DRBG.
     */
    static final class DrbgSpi extends SecureRandomSpi {

        private static final long serialVersionUID = 1L;

        private final SecureRandom drbg;

        DrbgSpi(int strength) throws NoSuchAlgorithmException {
            drbg = SecureRandom.getInstance("DRBG",
                    DrbgParameters.instantiation(strength, DrbgParameters.Capability.RESEED_ONLY, null));
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            drbg.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            drbg.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return drbg.generateSeed(numBytes);
        }
    }
}
