/*
 * Stand-in for the RSA Crypto-J JCE provider com.rsa.jsafe.provider.JsafeJCE,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe.provider;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

import com.rsa.jsafe.crypto.FIPS140Context;

/**
 * A JCA provider named "JsafeJCE" serving the random generators the program asks
 * it for by name ("HMACDRBG256", "HMACDRBG128", "CTRDRBG256" ...): each is a JDK
 * DRBG instantiated at the strength in its name. It serves nothing else, so
 * placing it first among the providers changes no other service.
 */
public class JsafeJCE extends Provider {

    private static final long serialVersionUID = 1L;

    private static final String[] DRBGS = { "HMACDRBG", "HASHDRBG", "CTRDRBG" };
    private static final int[] STRENGTHS = { 128, 192, 256 };

    public JsafeJCE() {
        super("JsafeJCE", "1.0", "JCA stand-in for the JsafeJCE provider: DRBG random generators");
        for (String drbg : DRBGS) {
            for (int strength : STRENGTHS) {
                putService(new DrbgService(this, drbg + strength, strength));
            }
        }
    }

    /**
     * @param context the FIPS-140 mode; the generators are the same in both
     */
    public JsafeJCE(FIPS140Context context) {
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
